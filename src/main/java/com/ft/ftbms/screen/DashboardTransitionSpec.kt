package com.ft.ftbms.screen

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.MutableLongState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Transition spec for AnimatedContent keyed on a Float reading. Besides choosing the slide
 * direction, it drives the shared up marker that DashboardTrendContent reads.
 */
class DashboardTransitionSpec(
    private val scope: CoroutineScope,
    private val up: Animatable<Float, AnimationVector1D>,
    private val timerDuration: MutableLongState,
) : (AnimatedContentTransitionScope<Float>) -> ContentTransform {

    override fun invoke(transition: AnimatedContentTransitionScope<Float>) = with(transition) {
        // clip = false lets the sliding text draw outside the content bounds while the size
        // animates.
        when {
            // Rising value: the new text enters from below and the old one leaves upward, over
            // 1000 ms.
            targetState > initialState -> {
                // Show the upward trend marker for the timer period, then reset it
                scope.launch {
                    up.animateTo(1f)
                    // animateTo suspends until the marker reaches 1, so the hold starts after
                    // that; a timerDuration of 5000 holds it for 4000 ms, and one of 1000 or less
                    // not at all. The hold is the reset's delay, so a newer transition's animateTo
                    // cancels both.
                    up.animateTo(0f, tween(delayMillis = (timerDuration.longValue - 1000).coerceAtLeast(0).toInt()))
                }
                slideInVertically(
                    animationSpec = tween(1000),
                    initialOffsetY = { it }
                ) + fadeIn() togetherWith slideOutVertically(
                    animationSpec = tween(1000),
                    targetOffsetY = { -it }
                ) + fadeOut()
            }

            // Falling value: the new text drops in from above over 800 ms. Equal values reuse this
            // motion and leave the marker alone.
            targetState < initialState -> {
                // Show the downward trend marker for the timer period, then reset it
                scope.launch {
                    up.animateTo(-1f)
                    up.animateTo(0f, tween(delayMillis = (timerDuration.longValue - 1000).coerceAtLeast(0).toInt()))
                }
                slideInVertically(
                    animationSpec = tween(800),
                    initialOffsetY = { -it }
                ) + fadeIn() togetherWith slideOutVertically(
                    animationSpec = tween(800),
                    targetOffsetY = { it }
                ) + fadeOut()
            }

            else -> slideInVertically(
                animationSpec = tween(800),
                initialOffsetY = { -it }
            ) + fadeIn() togetherWith slideOutVertically(
                animationSpec = tween(800),
                targetOffsetY = { it }
            ) + fadeOut()
        }.using(
            SizeTransform(clip = false)
        )
    }
}
