/*
 * Runs a randomized leader election and exposes its outcome through electionResult, which every
 * call returns directly once it is completed. The first call starts one election job. That job
 * waits a random delay and sends a Heartbeat unless one was seen. It then waits two more windows
 * and compares the counts in voteTally. A win records the local user as leader, sends a Vote and
 * completes true. With no leader known it waits one window for a heartbeat and then restarts.
 * Otherwise it completes false. All jobs run on the main dispatcher in a child scope that close
 * cancels.
 */
package com.yandex.messaging.calls.voting

import androidx.camera.core.d_2
import com.yandex.bank.core.presentation.Calls
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withTimeoutOrNull
import coroutines.DispatcherProvider
import of0.childScope
import pm.ErrorLogger
import wa0.LocalUser
import wa0.MessageSender
import wa0.VoteTally
import java.io.Closeable
import kotlin.random.Random

internal class VotingProcessor(
  private val localUser: LocalUser,
  private val msgSender: MessageSender,
  externalScope: CoroutineScope,
  dispatchers: DispatcherProvider,
  private val random: Random = Random
) : Closeable {

  private val scope = childScope(externalScope) + dispatchers.main
  internal val electionResult = CompletableDeferred<Boolean>()

  val isLeader: Boolean
    get() = leaderId == localUser.userId

  private var leaderId: String? = null
  private val voteTally = VoteTally()

  private var electionStarted = false
  private var heartbeatReceived = false

  private var pendingJob: Job? = null
  private var heartbeatJob: Job? = null
  private var electionJob: Job? = null

  suspend fun tryBecomeLeaderWithTimeout(timeoutMs: Long): Boolean {
    // on timeout, act as leader
    return withTimeoutOrNull(timeoutMs) {
      tryBecomeLeader()
    } ?: true
  }

  private suspend fun tryBecomeLeader(): Boolean {
    d_2.l()
    // Once close has cancelled the scope no election can run, so the caller gets false instead of
    // waiting forever.
    if (!scope.isActive) {
      return false
    }

    if (electionResult.isCompleted) {
      if (Calls.isLoggingEnabled()) {
        Calls.logW(TAG, "Election is already completed – will not restart. IsLeader: $isLeader")
      }
      return electionResult.getCompleted()
    }

    // The flag lets concurrent callers share a single election and await the same deferred.
    if (!electionStarted) {
      electionStarted = true
      startElection()
    }

    return electionResult.await()
  }

  private fun startElection() {
    if (electionResult.isCompleted) {
      return
    }

    // Clearing jobs, leader and tallies lets a restart triggered by the heartbeat wait begin from
    // a clean state.
    electionJob?.cancel()

    pendingJob?.cancel()
    pendingJob = null

    cancelHeartbeatJob()

    heartbeatReceived = false
    leaderId = null

    voteTally.local = 0
    voteTally.remote = 0

    electionJob = scope.launch {
      // A random delay in [0, 200) ms staggers participants.
      val electionTimeout = random.nextLong(MESSAGE_DELIVERY_AND_VOTE_COLLECTION_TIMEOUT_MS)
      delay(electionTimeout)

      if (!heartbeatReceived) {
        msgSender.send(VotingMessage.Heartbeat(localUser))
      }

      delay(2 * MESSAGE_DELIVERY_AND_VOTE_COLLECTION_TIMEOUT_MS)

      // This needs at least one remote vote and local votes above half of the remote count; with
      // remote 5 and local 3, 3 > 2 elects, while remote 0 never does.
      val isElected = voteTally.remote > 0 && voteTally.local > voteTally.remote / 2
      if (isElected) {
        leaderId = localUser.userId
        sendVote()
        electionResult.complete(true)
      } else if (!hasLeader) {
        // No leader is known, so wait one window for a heartbeat before the election restarts.
        startWaitingForHeartbeat()
      } else {
        electionResult.complete(false)
      }
    }
  }

  private fun sendVote() {
    msgSender.send(VotingMessage.Vote(localUser))
  }

  private fun startWaitingForHeartbeat() {
    cancelHeartbeatJob()
    ErrorLogger.assertNull(heartbeatJob)

    heartbeatJob = scope.launch {
      val waitingForHeartbeatTimeout = MESSAGE_DELIVERY_AND_VOTE_COLLECTION_TIMEOUT_MS
      delay(waitingForHeartbeatTimeout)
      if (Calls.isLoggingEnabled()) {
        Calls.logW(TAG, "No expected heartbeat from leader – restart election")
      }
      startElection()
    }
  }

  internal fun cancelHeartbeatJob() {
    heartbeatJob?.cancel()
    heartbeatJob = null
  }

  override fun close() {
    d_2.l()
    scope.cancel()
  }

  val hasLeader: Boolean
    get() = leaderId != null

  companion object {
    internal const val TAG = "VotingProcessor"

    internal const val MESSAGE_DELIVERY_AND_VOTE_COLLECTION_TIMEOUT_MS = 200L
  }
}
