/*
 * Chooses the AnimatedContent transition for a changing Float value. A rise slides new content up
 * from below over 1000 ms, while a fall or an equal value slides it down from above over 800 ms. A
 * rise or fall also launches a coroutine in `scope` that drives `up` to 1 or -1 and then back to 0
 * after a hold based on `timerDuration`. The returned transform keeps its size change unclipped.
 */
package com.ft.ftbms.screen

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableLongState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implementing the function type lets an instance serve where a transitionSpec lambda is expected.
 */
private class TimerTransition(
    private val scope: CoroutineScope,
    private val up: Animatable<Float, AnimationVector1D>,
    private val timerDuration: MutableLongState
) : (AnimatedContentTransitionScope<Float>) -> ContentTransform {
    override fun invoke(transition: AnimatedContentTransitionScope<Float>): ContentTransform {
        // For example, going from 3F to 4F takes this branch.
        val spec = if (transition.targetState > transition.initialState) {
            scope.launch {
                up.animateTo(1F)
                // The hold is the reset's delay, so a newer transition's animateTo cancels both. For
                // example, with 5000 ms, `up` holds for 4000 ms. Below 1000 ms, there is no hold.
                up.animateTo(0F, tween(delayMillis = (timerDuration.longValue - 1000).coerceAtLeast(0).toInt()))
            }
            // `{ it }` starts the entering content one full height below, and `-it` moves the old
            // content out upward.
            slideInVertically(tween(1000)) { it } + fadeIn() togetherWith
                    slideOutVertically(tween(1000)) { -it } + fadeOut()
        } else if (transition.targetState < transition.initialState) {
            scope.launch {
                up.animateTo(-1F)
                // Uses the same hold as the rising branch, returning to 0 from -1.
                up.animateTo(0F, tween(delayMillis = (timerDuration.longValue - 1000).coerceAtLeast(0).toInt()))
            }
            slideInVertically(tween(800)) { -it } + fadeIn() togetherWith
                    slideOutVertically(tween(800)) { it } + fadeOut()
        } else {
            slideInVertically(tween(800)) { -it } + fadeIn() togetherWith
                    slideOutVertically(tween(800)) { it } + fadeOut()
        }

        // `using` is only reachable inside the transition scope; `clip = false` lets sliding
        // content draw outside the bounds.
        return with(transition) {
            spec.using(
                SizeTransform(clip = false)
            )
        }
    }
}
