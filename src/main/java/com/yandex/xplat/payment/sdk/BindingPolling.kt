package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.PollingStep
import com.yandex.xplat.common.Promise
import com.yandex.xplat.common.Uri
import com.yandex.xplat.common.resolve
import paymentcore.BindCardCallback
import paymentcore.BindingPollingHandler
import paymentcore.EventReporter
import paymentcore.VerificationPollingHandler
import paymentsdk.ApiResponse

enum class BindCardApiVersionForAnalytics { v1, v2 }

enum class ChallengeMethod { smsChallenge, randomAmount }

enum class SbpVerifyGuessStatus { correct, incorrect }

enum class PaymentPollingResult { SUCCESS, WAIT_FOR_PROCESSING }

/**
 * Follows a card's verification: shows its 3-D Secure page to [callback] once the backend names one, and
 * hides it when the verification ends (see [stop]); a state other than waiting or success fails it.
 */
abstract class ThreeDsPollingHandler(private val callback: BindCardCallback, private val eventReporter: EventReporter) {
    private var shown: String? = null

    protected fun step(status: String, page: String?, statusCode: String?): PollingStep {
        if (status == "wait_for_notification") {
            if (page != null && page != shown) {
                shown = page
                eventReporter.reportEvent(AnalyticsContext.simpleEvent("show_3ds"))
                callback.show3ds(Uri(page))
            }
            return PollingStep.retry
        }
        stop()
        if (status == "success") return PollingStep.done
        throw CardBindingServiceError(ExternalErrorKind.fail_3ds, ExternalErrorTrigger.diehard, null, "Card was not verified: $status ${statusCode.orEmpty()}")
    }

    /** Hides the page shown, if any: the verification ended, also when its polling timed out or was cancelled. */
    fun stop() {
        if (shown != null) callback.hide3ds()
        shown = null
    }
}

class DefaultBindingPollingHandler(callback: BindCardCallback, eventReporter: EventReporter) :
    ThreeDsPollingHandler(callback, eventReporter), BindingPollingHandler {
    override fun handle(response: CheckBindingPaymentResponse) = step(response.status, response.redirect3dsUrl, response.statusCode)
}

class DefaultVerificationPollingHandler(callback: BindCardCallback, eventReporter: EventReporter) :
    ThreeDsPollingHandler(callback, eventReporter), VerificationPollingHandler {
    override fun handle(response: ApiResponse) = step(response.status, response.threeDsUrl, response.statusCode)
}

/** Follows an SBP payment: [onWaiting] while the bank has not confirmed it, then [onSuccess], or [onFailure] and its error. */
class DefaultSbpPollingHandler(
    private val onWaiting: () -> Unit,
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit,
    private val eventReporter: EventReporter,
) {
    fun handle(response: CheckPaymentResponse): PollingStep = when (response.status) {
        "success" -> PollingStep.done.also { onSuccess() }
        "wait_for_notification", "new" -> PollingStep.retry.also { onWaiting() }
        else -> {
            onFailure()
            eventReporter.reportEvent(AnalyticsContext.events.pollingFailed(response.statusDesc))
            throw CardBindingServiceError(ExternalErrorKind.unknown, ExternalErrorTrigger.diehard, null, "Payment failed: ${response.status}")
        }
    }

    fun toResult(response: CheckPaymentResponse): Promise<PaymentPollingResult> =
        resolve(if (response.status == "success") PaymentPollingResult.SUCCESS else PaymentPollingResult.WAIT_FOR_PROCESSING)
}

/** The mobile backend's answer to a binding's verification: the purchase that verifies it. */
class VerifyBindingResponse(val purchaseId: String)

object VerifyBindingResponseFromJsonItem : (JsonItem) -> VerifyBindingResponse {
    override fun invoke(json: JsonItem) = VerifyBindingResponse(json.castAsMap().getString("purchase_id"))
}

/** The bank's answer to a challenge of an SBP token: its status, details and until when no new code is sent. */
class VerifySbpPaymentResponse(val status: String, val details: String?, val denyResendUntil: String?)

object VerifySbpPaymentResponseFromJsonItem : (JsonItem) -> VerifySbpPaymentResponse {
    override fun invoke(json: JsonItem) = json.castAsMap().let {
        VerifySbpPaymentResponse(it.getString("status"), it.tryGetString("details"), it.tryGetString("deny_resend_until"))
    }
}
