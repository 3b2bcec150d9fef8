/*
 * Sends thread list analytics: events for opening, first display and closing, plus a timing from
 * opening to the first drawn update after a sync has started. onOpened creates a DrawnSyncedMetric
 * and stores the source parameters. reportOnUpdate records the count and reports the first
 * display, and onClosed reports with the stored parameters and resets all state for the next
 * opening. A coroutine watching SyncManager arms the metric, and the next pre-draw after an armed
 * update completes it.
 */
package com.yandex.messaging.ui.threadlist

import android.os.SystemClock
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.yandex.messaging.Analytics
import com.yandex.messaging.internal.authorized.sync.SyncManager
import errors.ErrorLogger
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import threaddata.ThreadListFacade
import threadlist.ThreadListArguments
import views.doOnPreDraw

class ThreadListReporter @Inject constructor(
    private val analytics: Analytics,
    private val syncManager: SyncManager,
    private val activity: AppCompatActivity
) {
    private var drawnSyncedMetric: DrawnSyncedMetric? = null

    private var openParams: Map<String, Any>? = null
    /**
     * -1 means no update since opening, and buildEventParams then leaves the count out; a list of
     * 0 threads is still reported as 0.
     */
    private var itemCount = -1

    private var shownReported = false

    fun onOpened(arguments: ThreadListArguments) {
        drawnSyncedMetric = DrawnSyncedMetric()
        openParams = arguments.source.toEventParams().apply {
            analytics.reportEvent("threadlist opened", this)
        }
    }

    fun onClosed() {
        analytics.reportEvent("threadlist closed", buildEventParams())

        openParams = null
        itemCount = -1
        shownReported = false

        drawnSyncedMetric = null
    }

    fun reportOnUpdate(threadList: ThreadListFacade) {
        itemCount = threadList.count

        // Only the first update after each opening is reported as shown, split into empty and
        // non-empty events.
        if (!shownReported) {
            shownReported = true
            if (itemCount == 0) {
                analytics.reportEvent("threadlist shown empty", buildEventParams())
            } else {
                analytics.reportEvent("threadlist shown", buildEventParams())
            }
        }

        // The pre-draw callback checks that this metric is still the current one, so a callback
        // left from a closed session reports nothing. Example: started at 1000 ms elapsed and
        // drawn at 1450 ms, the time is 450.
        drawnSyncedMetric?.apply {
            if (armed) {
                drawn = true
                activity.window.decorView.doOnPreDraw {
                    if (drawnSyncedMetric == this) {
                        if (armed && drawn) {
                            analytics.reportTiming(
                                "qm_threadlist_synced_drawn",
                                "time",
                                SystemClock.elapsedRealtime() - startTime
                            )
                            drawnSyncedMetric = null
                        }
                        drawnSyncedMetric = null
                    }
                }
            }
        }
    }

    private fun buildEventParams(): Map<String, Any> {
        val params = mutableMapOf<String, Any>()
        // Without open params, for example after onClosed, the error goes to ErrorLogger but the
        // event is still sent.
        openParams?.let { params.putAll(it) } ?: ErrorLogger.reportError()
        itemCount.takeIf { it >= 0 }?.let {
            params["thread count"] = it
        }
        return params
    }

    private inner class DrawnSyncedMetric {
        var armed = false
        var drawn = false
        val startTime = SystemClock.elapsedRealtime()

        init {
            // Arms the metric once a sync is in progress, then stops collecting.
            activity.lifecycleScope.launch {
                // first stops collecting at the first true value; it arms whichever metric is
                // current at that moment.
                syncManager.isSyncInProgress.first { inProgress ->
                    if (inProgress) {
                        drawnSyncedMetric?.apply {
                            armed = true
                            drawn = false
                        }
                    }
                    inProgress
                }
            }
        }
    }
}
