/*
 * Builds the product detail destination. It reads the integer type argument from the back stack
 * entry, sets the shared title state from titleItems at that index, and shows ProductDetailScreen
 * for that type.
 */
package com.ft.ftbms

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import com.ft.ftbms.screen.ProductDetailScreen
import com.ft.ftbms.utils.LogUtils

fun ProductDetailScreenComposable(
    titleDelegate: MutableState<String>
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    {
        var type:Int? = 0
        runCatching {
            // Missing arguments give null, which falls back to 0 below. A bundle without the key
            // returns Bundle's default 0.
            type = it.arguments?.getInt("type")
            type?.let { index ->
                titleDelegate.value = titleItems[index].title
            }
        }.onFailure {
            // An index outside titleItems lands here. type keeps that value and still reaches
            // ProductDetailScreen.
            LogUtils.info(msg = "error:$it")
        }
        ProductDetailScreen(type ?: 0)
    }
