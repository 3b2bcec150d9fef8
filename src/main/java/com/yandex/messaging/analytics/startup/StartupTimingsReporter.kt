/*
 * Holds an activity, analytics and a draw listener built around this reporter, and removes that
 * listener from the activity decor view's tree observer. The removal is posted to the main looper
 * and is skipped when the observer is no longer alive.
 */
package com.yandex.messaging.analytics.startup

import android.os.Handler
import android.os.Looper
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import com.yandex.messaging.Analytics
import update.AppUpdateDetector

class StartupTimingsReporter(
    val activity: AppCompatActivity,
    val analytics: Analytics,
    appUpdateDetector: AppUpdateDetector
) {
    /**
     * Created once with this reporter, and this same instance is the one that removal targets.
     */
    val drawListener = StartupTimingsReporterDrawListener(this)

    /**
     * Stops observing draw events of activity decor view.
     */
    fun stopObserving() {
        // Posted to the main looper so the removal runs on the main thread even when called from
        // another thread.
        Handler(Looper.getMainLooper()).post {
            viewTreeObserver()?.removeOnDrawListener(drawListener)
        }
    }

    fun viewTreeObserver(): ViewTreeObserver? {
        val decorView = activity.window.decorView
        val observer = decorView.viewTreeObserver
        // Methods of a dead ViewTreeObserver throw, so null is returned instead.
        return if (observer.isAlive) observer else null
    }
}
