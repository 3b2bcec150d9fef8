/*
 * Keeps one leader-election processor per caller tag, creating it on demand and asking it to try
 * to become leader within five seconds. Three coroutines started at construction share the
 * processor map. One closes the manager when the profile is removed, one evicts idle processors
 * every minute, and one routes each incoming voting message to the processors whose local user tag
 * matches, updating votes, heartbeat state and the leader. close unregisters the broadcast
 * receiver and cancels the scope, after which electFor throws.
 */
package com.yandex.messaging.calls.voting

import android.content.IntentFilter
import com.yandex.messaging.extension.registerBroadcastReceiver
import com.yandex.messaging.internal.authorized.ProfileRemovedDispatcher
import time.Clock
import com.yandex.xplat.payment.sdk.CallPermissionUtils
import java.io.Closeable
import java.util.UUID
import jm.timeInterval
import jm.toMilliseconds
import com.yandex.messaging.utils.HashUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import n8.delay
import coroutines.DispatcherProvider
import pm.ErrorLogger
import u0.ActivityDrawables
import wa0.IncomingMessageReceiver
import wa0.LocalUser
import wa0.VotingProcessorFactory

internal class VotingManager(
    private val clock: Clock,
    private val messagesReceiver: IncomingMessageReceiver,
    private val votingFactory: VotingProcessorFactory,
    private val profileRemovedDispatcher: ProfileRemovedDispatcher,
    dispatchers: DispatcherProvider,
) : Closeable {

    /**
     * Pairs a processor with the wall-clock time of its creation or latest electFor call; the
     * eviction loop compares this time against PROCESSOR_IDLE_TIMEOUT.
     */
    data class VotingProcessorRecord(
        val processor: VotingProcessor,
        var lastAccessTimeMs: Long
    )

    companion object {
        private val CHECK_INTERVAL = timeInterval(minutes = 1)
        private val PROCESSOR_IDLE_TIMEOUT = timeInterval(minutes = 5)
    }

    /**
     * Every loop below runs in this scope and it is handed to each new VotingProcessor, so
     * cancelling it in close stops all of them together.
     */
    private val scope = CoroutineScope(dispatchers.supervised + ActivityDrawables.createJob())

    /**
     * Keyed by the caller's tag, not by the hashed election id; entries are added only in electFor
     * and removed by the eviction loop or by close.
     */
    private val votingProcessors = HashMap<String, VotingProcessorRecord>()

    init {
        scope.launch {
            profileRemovedDispatcher.subscribe {
                close()
            }
        }
        // Periodically closes and drops processors that were not used for a while
        scope.launch {
            // Runs until the scope is cancelled; delay is the point where cancellation takes
            // effect.
            while (true) {
                delay(CHECK_INTERVAL)

                val currentElapsedMs = System.currentTimeMillis()

                // Removal goes through the iterator so entries can be dropped mid-iteration; for
                // example, last access at 0 and a check at 6 minutes gives 360000 > 300000, so
                // that processor is closed and removed, while exactly 300000 ms is kept because
                // the test is strict.
                val iterator = votingProcessors.entries.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    if (currentElapsedMs - entry.value.lastAccessTimeMs > toMilliseconds(PROCESSOR_IDLE_TIMEOUT)) {
                        entry.value.processor.close()
                        iterator.remove()
                    }
                }
            }
        }

        // Dispatches every incoming message to the processors of the same election
        scope.launch {
            // Suspends until a message arrives and ends when the channel is closed.
            for (msg in messagesReceiver.channel) {
                for (i in votingProcessors.values) {
                    androidx.camera.core.d_2.l()

                    // Message tags carry the hashed election id, so processors of other elections
                    // ignore the message.
                    if (msg.header().tag != i.processor.localUser.tag) {
                        continue
                    }

                    when (msg) {
                        is VotingMessage.Started -> {
                            // A leader answers a new election start by asserting itself through
                            // sendVote instead of voting.
                            if (i.processor.isLeader()) {
                                i.processor.sendVote()
                                continue
                            }

                            // Votes yes for the starter only when no heartbeat has been seen, no
                            // leader is known and the election is unfinished; otherwise it votes
                            // no.
                            if (!i.processor.heartbeatReceived &&
                                !i.processor.hasLeader() &&
                                !i.processor.electionResult.isCompleted
                            ) {
                                i.processor.msgSender.send(
                                    VotingMessage.Vote(
                                        i.processor.localUser,
                                        msg.header().id,
                                        elected = true
                                    )
                                )
                            } else {
                                i.processor.msgSender.send(
                                    VotingMessage.Vote(
                                        i.processor.localUser,
                                        msg.header().id,
                                        elected = false
                                    )
                                )
                            }

                            // Once set, any later Started message gets a no vote from this
                            // processor.
                            i.processor.heartbeatReceived = true

                            if (i.processor.hasLeader()) {
                                i.processor.startWaitingForHeartbeat()
                            }
                        }
                        is VotingMessage.Vote -> {
                            // Only votes naming this processor's local id count: three such votes,
                            // two of them elected, give totalVotes 3 and yesVotes 2.
                            if (msg.candidate == i.processor.localUser.id) {
                                i.processor.voteTally.totalVotes++
                                if (msg.elected) {
                                    i.processor.voteTally.yesVotes++
                                }
                            }
                        }
                        is VotingMessage.Heartbeat -> {
                            // Any heartbeat first cancels the pending heartbeat wait.
                            i.processor.cancelHeartbeatJob()
                            // After completion, a heartbeat from someone other than the known
                            // leader is logged and, if this processor leads, answered with
                            // sendVote; it changes nothing else.
                            if (i.processor.electionResult.isCompleted
                                && msg.header().id != i.processor.leaderId
                            ) {
                                if (CallPermissionUtils.isEnabled()) {
                                    CallPermissionUtils.debug("VotingProcessor", "Got heartbeat after election is completed")
                                }
                                if (i.processor.isLeader()) {
                                    i.processor.sendVote()
                                }
                                continue
                            }

                            // With a known leader, a heartbeat from another sender restarts the
                            // election, while one from the leader only resets the wait.
                            if (i.processor.hasLeader()) {
                                if (msg.header().id != i.processor.leaderId) {
                                    if (CallPermissionUtils.isEnabled()) {
                                        CallPermissionUtils.debug("VotingProcessor", "Got heartbeat from unexpected sender – restart election")
                                    }
                                    i.processor.startElection()
                                }
                                continue
                            }

                            // With no leader yet, the sender is adopted and any pending job is
                            // replaced by one waiting for election confirmation.
                            i.processor.leaderId = msg.header().id
                            i.processor.pendingJob?.cancel()
                            i.processor.pendingJob = null

                            ErrorLogger.assertNull(null)

                            i.processor.pendingJob = i.processor.scope.launch {
                                i.processor.startWaitingForElectionConfirmation()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Throws IllegalStateException once close has cancelled the scope; otherwise it runs in the
     * manager's scope context.
     */
    suspend fun electFor(tag: String): Boolean {

        if (!scope.isActive) {
            throw IllegalStateException("VotingManager is closed -  seems profile had been removed")
        }

        return withContext(scope.coroutineContext) {
            androidx.camera.core.d_2.l()
            // The flag keeps the receiver registered only once; the permission argument limits
            // delivery to senders holding it.
            if (!messagesReceiver.isRegistered) {
                messagesReceiver.isRegistered = true
                messagesReceiver.context.registerBroadcastReceiver(
                    messagesReceiver,
                    IntentFilter("com.yandex.messaging.calls.voting.VotingMsg"),
                    "com.yandex.messaging.permission.ONLINE_CHECK"
                )
            }
            val processor = votingProcessors.getOrPut(tag) {
                androidx.camera.core.d_2.l()
                // Throws IllegalArgumentException if no current user id is available.
                val processorId = requireNotNull(votingFactory.userIdProvider.currentUserId())
                // If hashing user id and tag yields null, a failure is reported and the String
                // hashCode of "id_tag" serves as election id instead.
                var electionId = HashUtils.hash(processorId, tag)
                if (electionId == null) {
                    ErrorLogger.fail()
                    electionId = (processorId + '_' + tag).hashCode().toString()
                }
                // Each new processor gets a random UUID as its local id, so re-creating it after
                // eviction gives it a new identity in the election.
                VotingProcessorRecord(
                    processor = VotingProcessor(
                        LocalUser(
                            tag = electionId,
                            id = UUID.randomUUID().toString()
                        ),
                        votingFactory.messageSender,
                        scope,
                        votingFactory.dispatchers
                    ),
                    lastAccessTimeMs = System.currentTimeMillis()
                )
            }

            // Refreshing here protects both new and existing entries from the next eviction check.
            processor.lastAccessTimeMs = System.currentTimeMillis()

            // Returns whether this processor became leader, allowing 5000 ms for the attempt.
            return@withContext processor.processor.tryBecomeLeaderWithTimeout(5000L)
        }
    }


    /**
     * Clears the map, unregisters the receiver if registered and cancels the scope, stopping all
     * three loops.
     */
    override fun close() {
        votingProcessors.clear()
        androidx.camera.core.d_2.l()
        if (messagesReceiver.isRegistered) {
            messagesReceiver.isRegistered = false
            messagesReceiver.context.unregisterReceiver(messagesReceiver)
        }
        scope.cancel()
    }
}
