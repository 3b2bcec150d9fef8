package paymentsdk

import com.yandex.xplat.payment.sdk.ChallengeMethod

/** The state of a binding's verification: its status and, while it waits, its 3-D Secure page. */
class ApiResponse(val status: String, val statusCode: String?, val threeDsUrl: String?, val authorizeRrn: String?, val rc: String?) {
    val paymentInfo: String? get() = authorizeRrn
}

open class BaseSbpResponse(val status: String, val statusCode: String?, val statusDesc: String?)

/** A started SBP token binding: the bank page to open and the purchase to poll. */
class BindSbpTokenResponse(status: String, statusCode: String?, statusDesc: String?, val paymentUrl: String, val purchaseToken: String) :
    BaseSbpResponse(status, statusCode, statusDesc)

/** A check the payer's bank asks for before an SBP payment. */
class ChallengeInfo(
    val method: ChallengeMethod,
    val sbpCardId: String,
    val challengeId: String,
    val expiration: String?,
    val description: String?,
    val bankName: String?,
    val bankLogoUri: String?,
)
