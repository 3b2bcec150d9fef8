package com.yandex.payment.sdk.model

import com.yandex.payment.sdk.core.data.PaymentPollingResult
import com.yandex.payment.sdk.core.data.SbpChallengeInfo

/** A step of an SBP token payment: the bank's 3-D Secure page to show or hide, its challenge, or the payment's end. */
sealed class ChallengeResult {
    object Hidden : ChallengeResult()
    data class Redirect(val url: String) : ChallengeResult()
    data class Challenge(val info: SbpChallengeInfo) : ChallengeResult()
    /** The polling ended: paid, or still processed by the bank. */
    data class Completed(val result: PaymentPollingResult) : ChallengeResult()
}
