package com.ft.ftbms.utils

import kotlinx.serialization.Serializable

// 服务器响应
@Serializable
data class ApiData(
    val msg: String? = null,
    val code: Int? = null,
    val data: String? = null
)
