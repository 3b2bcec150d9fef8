/*
 * Waits one 200 ms window, stops any heartbeat wait and completes electionResult with current
 * leadership, which does nothing if already completed.
 */
package com.yandex.messaging.calls.voting

import com.yandex.bank.core.presentation.Calls
import kotlinx.coroutines.delay

internal suspend fun VotingProcessor.startWaitingForElectionConfirmation() {
  val waitingTimeout = VotingProcessor.MESSAGE_DELIVERY_AND_VOTE_COLLECTION_TIMEOUT_MS
  delay(waitingTimeout)

  cancelHeartbeatJob()

  electionResult.complete(isLeader)

  if (Calls.isLoggingEnabled()) {
    Calls.logW(VotingProcessor.TAG, "Election is completed. IsLeader: $isLeader")
  }
}
