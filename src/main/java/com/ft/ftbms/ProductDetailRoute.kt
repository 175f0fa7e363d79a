package com.ft.ftbms

import kotlinx.serialization.Serializable

/**
 * Route of a product category's detail screen; type is the category's index in titleItems.
 */
@Serializable
data class ProductDetailRoute(val type: Int)
