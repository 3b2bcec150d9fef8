package com.yandex.messaging.analytics.startup

import android.os.SystemClock
import com.yandex.messaging.Analytics

/** The screens whose time from start to their first content is reported. */
enum class StartupStage { Sharing }

/** Reports how long a screen took from its start to its first content, once a start. */
object ExperimentReporting {
    private val starts = HashMap<StartupStage, Long>()

    fun reportStartup(stage: StartupStage) {
        starts[stage] = SystemClock.elapsedRealtime()
    }

    fun reportReady(stage: StartupStage) {
        val start = starts.remove(stage) ?: return
        Analytics().reportEvent("messenger screen ready", mapOf("screen" to stage.name, "duration" to SystemClock.elapsedRealtime() - start))
    }
}
