package com.yandex.payment.sdk.core.data

/** A check the payer's bank asks for before it takes an SBP token payment, and until when (seconds since the epoch) it waits. */
data class SbpChallengeInfo(
    val method: SbpChallengeMethod,
    val sbpCardId: String,
    val challengeId: String,
    val expirationDate: Long,
    val description: String?,
    val bankName: String?,
    val bankLogoUri: String?,
) {
    enum class SbpChallengeMethod { SmsChallenge, RandomAmount }
}
