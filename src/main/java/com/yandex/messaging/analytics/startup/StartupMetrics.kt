package com.yandex.messaging.analytics.startup

import android.os.SystemClock
import com.yandex.messaging.Analytics

/** The times of the messenger activity's start, reported once its first component is ready. */
object StartupMetrics {
    private var activityCreateTime = 0L
    private var initialScreen: String? = null

    fun markActivityCreate() {
        activityCreateTime = SystemClock.elapsedRealtime()
        initialScreen = null
    }

    fun setInitialScreen(name: String) {
        initialScreen = name
    }

    fun markComponentReady() {
        if (activityCreateTime == 0L) return
        Analytics().reportEvent(
            "messenger component ready",
            mapOf("duration" to SystemClock.elapsedRealtime() - activityCreateTime, "screen" to initialScreen),
        )
        activityCreateTime = 0L
    }
}

/** The steps of the messenger's start, reported as its screens are shown. */
object StartupTracker {
    fun stepFor(fragmentClass: String): String = fragmentClass.substringAfterLast('.')

    fun track(step: String) = Analytics().reportEvent("messenger startup step", "step", step)
}

enum class StartupEvent {
    ReturnIntent;

    /** The screens of the start, reached in turn. */
    enum class Step { ChatList }
}

object StartupAnalytics {
    fun report(event: StartupEvent) = Analytics().reportEvent("messenger startup", "event", event.name)

    fun logStep(step: StartupEvent.Step) = Analytics().reportEvent("messenger startup", "step", step.name)

    fun logSuggestsShown() = Analytics().reportEvent("messenger startup", "step", "suggests shown")
}

/** Reports when the messenger activity is ready for the user: after a cold start, and after a restart. */
class MessengerReadyLogger(private val analytics: Analytics) {
    enum class StartupType { COLD_START, HOT_START }

    private val createTime = SystemClock.elapsedRealtime()

    fun logReady(type: StartupType) {
        val start = if (type == StartupType.HOT_START) restartTimestamp else createTime
        analytics.reportEvent("messenger ready", mapOf("type" to type.name, "duration" to SystemClock.elapsedRealtime() - start))
    }

    companion object {
        /** When the activity was last restarted. */
        var restartTimestamp = 0L
    }
}

/** Reports the first draw of the messenger activity's window, then stops observing it. */
class StartupTimingsReporterDrawListener(private val reporter: StartupTimingsReporter) : android.view.ViewTreeObserver.OnDrawListener {
    private var reported = false

    override fun onDraw() {
        if (reported) return
        reported = true
        reporter.analytics.reportEvent("messenger first draw", "activity", reporter.activity.javaClass.simpleName)
        reporter.stopObserving()
    }
}
