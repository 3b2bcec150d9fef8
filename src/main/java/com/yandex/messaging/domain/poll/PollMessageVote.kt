package com.yandex.messaging.domain.poll

/** A vote in a poll message: the chosen answers (a bit each) given or taken back. */
class PollMessageVote(
    val messageTimestamp: Long,
    val chatId: String,
    val choices: Int,
    val operationType: OperationType,
) {
    enum class OperationType { Vote, Retract }
}
