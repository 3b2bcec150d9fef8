/*
 * Runs a vote for an incoming call on the main dispatcher: it reports the start, asks
 * VotingManager whether this app leads for the call's guid, reports the outcome with the elapsed
 * time, and runs the callback only when this app leads.
 */
package com.yandex.messaging.calls

import android.os.SystemClock
import com.yandex.messaging.Analytics
import com.yandex.messaging.calls.voting.VotingManager
import coroutines.DispatcherProvider
import drawables.ActivityDrawables
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MultiAppCallVoting(
    private val votingManager: VotingManager,
    private val analytics: Analytics,
    dispatchers: DispatcherProvider,
) {

    private val scope = CoroutineScope(dispatchers.main + ActivityDrawables.createJob())

    fun processIncomingCallIfShould(callGuid: String, callback: () -> Unit) = scope.launch {
        analytics.reportEvent("tech_call_voting_started")

        // elapsedRealtime is monotonic, so time_diff holds the milliseconds spent in electFor even
        // if the wall clock changes meanwhile.
        val start = SystemClock.elapsedRealtime()
        val isLeader = votingManager.electFor(callGuid)
        val end = SystemClock.elapsedRealtime()

        analytics.reportEvent(
            "tech_call_voting_finished",
            mapOf(
                "is_leader" to isLeader,
                "time_diff" to (end - start)
            )
        )

        // When this app does not lead, the coroutine ends without calling back.
        if (isLeader) {
            callback()
        }
    }
}
