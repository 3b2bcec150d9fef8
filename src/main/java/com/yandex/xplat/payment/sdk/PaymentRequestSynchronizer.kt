/*
 * Pays with a bound SBP token: supplies the token for the payment, then polls the payment's state
 * at the configured interval and timeout, with no retry limit. Each answer first updates the
 * callback by showing or hiding the 3-D Secure page and showing a new challenge. It then goes to a
 * DefaultSbpPollingHandler, which polls again, ends the poll or throws to fail it. Once polling
 * settles either way, a page still shown is hidden.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.ParamsMap
import com.yandex.xplat.common.PollingInterval
import com.yandex.xplat.common.PollingOptions
import com.yandex.xplat.common.PollingStep
import com.yandex.xplat.common.Promise
import com.yandex.xplat.common.Uri
import com.yandex.xplat.common.poll
import diehard.CheckPaymentRequest
import diehard.DiehardBackendApi
import diehard.SupplyStoredMethodRequest
import paymentcore.EventReporter
import paymentcore.PollingConfig
import paymentsdk.ChallengeCallback

/**
 * Pays the payment [paymentToken] with a bound SBP token: supplies the token to the card API and follows the payment,
 * handing the bank's steps (its 3-D Secure page, its challenge) to the callback until the payment ends.
 */
class PaymentRequestSynchronizer(
    private val diehardApi: DiehardBackendApi,
    private val paymentToken: String,
    private val pollingConfig: PollingConfig,
    private val eventReporter: EventReporter,
) {
    fun payWithSbpToken(tokenId: String, tag: String, callback: ChallengeCallback): Promise<PaymentPollingResult> {
        eventReporter.reportEvent(AnalyticsContext.event("pay_with_sbp_token", ParamsMap().putString("order_tag", tag)))
        // Its callbacks are empty, so it is used only for its status decision and failure
        // analytics.
        val handler = DefaultSbpPollingHandler({}, {}, {}, eventReporter)
        // These hold what the callback was last given, so repeated answers do not show the same
        // page or challenge again.
        var page: String? = null
        var challenge: String? = null
        fun step(response: CheckPaymentResponse): PollingStep {
            if (response.redirect3dsUrl != page) {
                page = response.redirect3dsUrl
                // A page that turns null is hidden; a first answer without a page equals the
                // initial null and hides nothing.
                page?.let { callback.show3ds(Uri(it)) } ?: callback.hide3ds()
            }
            response.challengeInfo?.takeIf { it.challengeId != challenge }?.let {
                challenge = it.challengeId
                callback.showChallenge(it)
            }
            // A failing status throws here after the callback was updated, and poll turns the
            // throw into a rejection.
            return handler.handle(response)
        }
        return diehardApi.supplyStoredMethod(SupplyStoredMethodRequest(paymentToken, tokenId, null)).flatThen {
            poll(
                { diehardApi.checkPayment(CheckPaymentRequest(paymentToken)) },
                ::step,
                PollingOptions(null, PollingInterval(pollingConfig.interval), pollingConfig.timeout, null),
            )
        }.finally { if (page != null) callback.hide3ds() }.flatThen { handler.toResult(it) }
    }
}
