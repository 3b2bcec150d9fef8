package com.yandex.plus.home.plaque.data.utils

import java.util.concurrent.TimeUnit
import kotlin.math.min

// Next retry delay: one second first, then doubled up to maxDelay.
internal class PlaqueJobSchedulerDelay : (Long) -> Long {
    /**
     * With a zero start the delays run 1000, 2000, 4000 ms and so on, reaching 2048000 ms after
     * eleven doublings.
     */
    private val maxDelay = TimeUnit.SECONDS.toMillis(2048)

    override fun invoke(currentDelay: Long): Long {
        return when {
            currentDelay == 0L -> TimeUnit.SECONDS.toMillis(1)
            else -> min(maxDelay, 2 * currentDelay)
        }
    }
}
