package com.yandex.messaging.ui.usercarousel

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import asserts.assertMainThread
import com.yandex.messaging.Analytics
import contacts.ContactInfo
import core.Disposable
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import ru.yandex.mobile.gasstations.R
import views.isOnScreen
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/**
 * Utility class for "sticky" screen impression reporting for the user carousel block.
 */
class UserCarouselReporter (
    private val analytics: Analytics,
) {
    companion object {
        private val pollInterval = 50.milliseconds
        private val onscreenTimeout = 2.seconds

        private fun isViewOnScreen(view: View): Boolean = view.isOnScreen()
    }

    private val onScreenChecker: (View) -> Boolean = Companion::isViewOnScreen
    /**
     * The main dispatcher keeps the polling on the main thread that the assertions expect. The
     * supervisor job keeps one failed report from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val reporters = mapOf<UserCarouselHost, BlockShowReporter>(
        UserCarouselHost.ContactsChooser to BlockShowReporter.ContactsChooserReporter(analytics),
        UserCarouselHost.Chatlist to BlockShowReporter.ChatlistReporter(analytics),
        UserCarouselHost.Search to BlockShowReporter.SearchReporter(analytics),
        UserCarouselHost.Sharing to BlockShowReporter.SearchReporter(analytics),
        UserCarouselHost.Meeting to BlockShowReporter.SearchReporter(analytics),
    )

    /**
     * To be called when it is appropriate to send the user carousel block impression report.
     * It delays the send until the report is needed and uses the currently active carousel
     * host instance to fill in the report details.
     */
    fun reportBlockShowWhenPossible(
        view: View,
        host: UserCarouselHost
    ) {
        scope.launch {
            waitForOnscreenTimeout(view, this)
            // The wait also ends when the coroutine is cancelled, so this check stops a cancelled
            // wait from reporting.
            if (!isActive) return@launch

            val context = view.context
            // Position of the carousel slot within the chat list, or -1 when it can't be found
            val position = (context as? Activity)
                ?.findViewById<RecyclerView>(R.id.chat_list_recycler_view)
                ?.adapter
                ?.let { adapter ->
                    (0 until adapter.itemCount)
                        .firstOrNull { position ->
                            adapter.getItemViewType(position) == R.id.user_carousel_slot
                        }
                }
                ?: -1
            // A host missing from the map sends no report.
            val reporter = reporters[host]
            assertMainThread()
            reporter?.report(position, host.hostName)
        }
    }

    /**
     * To be called when it is appropriate to send the user carousel block item impression report.
     * It delays the send until the report is needed and uses the item's position within
     * the hosting carousel and the currently active carousel host instance to fill
     * in the report details.
     */
    fun reportBlockItemShowWhenPossible(view: View, position: Int,  guid: String, host: UserCarouselHost): ReportHandle {
        // The handle is a child of the scope's job, so it is cancelled with the scope. The report
        // waits on it, so nothing is sent until the caller completes it with the contact details.
        val handle = CompletableDeferred<ContactInfo>(scope.coroutineContext[Job])
        val job = scope.launch {
            waitForOnscreenTimeout(view, this@launch)
            if (!isActive) return@launch

            val details = handle.await()
            val hostName = host.hostName
            analytics.reportEvent(
                "contacts block item shown",
                mapOf<String, Any>(
                    "source" to hostName,
                    "guid" to guid,
                    "block position" to position,
                    "icon" to details.avatarType,
                )
            )
        }
        return ReportHandle(job, handle)
    }

    class ReportHandle internal constructor(
        private val job: Job,
        private val deferred: CompletableDeferred<ContactInfo>
    ) : Disposable {
        /**
         * Cancels both the pending wait and the unfilled handle, so a closed handle never sends a
         * report.
         */
        override fun close() {
            if (job.isActive) job.cancel()
            if (deferred.isActive) deferred.cancel()
        }
    }

    /**
     * Suspends the calling coroutine until the view has stayed on screen
     * for the configured amount of time, waiting again whenever it leaves the screen earlier.
     */
    private suspend fun waitForOnscreenTimeout(view: View, scope: CoroutineScope) {
        assertMainThread()
        // Each pass first waits until the view is visible again, then restarts the full 2-second
        // window. Only an uninterrupted stretch on screen ends the loop.
        do {
            if (!isOnScreen(view)) awaitOnScreen(view, scope.coroutineContext)
            val gone = scope.async { isGoneOffScreenAsync(view) }.await()
        } while(gone && scope.isActive)
    }

    private suspend fun awaitOnScreen(view: View, context: CoroutineContext) {
        while (context.isActive && !isOnScreen(view)) {
            delay(pollInterval.inWholeMilliseconds)
        }
    }

    /**
     * Returns true when the view left the screen before 2 seconds passed, and false when it stayed
     * visible for the whole timeout. For example, leaving after 1.2 s gives true, so the caller
     * starts waiting again.
     */
    private suspend fun isGoneOffScreenAsync(view: View): Boolean =
        withTimeoutOrNull<Boolean>(onscreenTimeout.inWholeMilliseconds) {
            while (isActive && isOnScreen(view)) {
                delay(pollInterval.inWholeMilliseconds)
            }
            true
        } ?: false


    private fun isOnScreen(view: View): Boolean =
        onScreenChecker.invoke(view)
}
