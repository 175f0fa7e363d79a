/*
 * Returns the product list destination. Its item callback logs the chosen index and navigates to
 * ProductDetailRoute with it, logging any navigation failure under the WH tag.
 */
package com.ft.ftbms

import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ft.ftbms.screen.ProductScreen

fun ProductScreenComposable(
    navHostController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    {
        ProductScreen { i ->
            runCatching {
                Log.i("WH",i.toString())
                navHostController.navigate(ProductDetailRoute(i))
            }.onFailure {
                Log.i("WH","error:$it")
            }
        }
    }
