/*
 * Builds a linear animator from 0 to 0 with zero duration, whose custom target passes each value,
 * truncated to Int, to onTick.
 */
package com.yandex.messaging.audio

import android.view.animation.LinearInterpolator
import com.yandex.alicekit.core.views.animator.DslAnimatorBuilder

class PlaybackTimer(private val onTick: (Int) -> Unit) {

    init {
        DslAnimatorBuilder().apply {
            targets {
                custom(0f, 0f) { onTick(it.toInt()) }
            }
            duration = 0L
            interpolator = LinearInterpolator()
        }
    }
}
