/*
 * Handles activity creation for startup metrics. If more than five seconds have passed since the
 * recorded start, it skips component assignment; otherwise it sets the component and records when
 * the activity was created.
 */
package com.yandex.messaging.analytics.startup

import android.os.SystemClock
import java.util.concurrent.TimeUnit

internal object StartupTimingsEventsOnActivityCreate1 : (StartupTimingsEvents.Metrics) -> Unit {
    /**
     * Five seconds in milliseconds (5000), compared with elapsedRealtime differences.
     */
    private val MAX_DATA_COLLECTION_DELAY = TimeUnit.SECONDS.toMillis(5)

    override fun invoke(metrics: StartupTimingsEvents.Metrics) {
        // With startTime 1000 and now 7000, the gap is 6000 ms, which exceeds 5000, so neither the
        // component nor the creation time is recorded.
        if (SystemClock.elapsedRealtime() - metrics.startTime > MAX_DATA_COLLECTION_DELAY) {
            androidx.camera.core.d_2.l()
        } else {
            StartupTimingsEventsSetComponent1()(metrics)
            androidx.camera.core.d_2.l()
            metrics.activityCreatedTime = SystemClock.elapsedRealtime()
        }
    }
}
