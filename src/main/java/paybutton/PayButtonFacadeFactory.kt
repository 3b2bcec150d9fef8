/*
 * Declares how a page gets its PayButtonFacade, with everything the facade acts through handed in
 * by the page.
 */
package paybutton

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.home.analytics.payment.PlusPaymentStat
import com.yandex.plus.home.pay.PayError
import com.yandex.plus.home.webview.bridge.InMessage
import hostpay.HostPayProvider
import router.ActionRouter

/** Builds the pay button of a page. */
interface PayButtonFacadeFactory {
    /**
     * The facade reaches the page only through these arguments: sendMessage for messages, the show
     * and hide lambdas for the button and loading, and showPayError for failures. hostPayProvider
     * is passed as a function rather than as a provider.
     */
    fun create(
        sessionId: String,
        targetId: String,
        source: PlusPaymentStat.Source,
        sendMessage: (InMessage) -> Unit,
        showPayButton: (PayButtonConfig) -> Unit,
        hidePayButton: () -> Unit,
        showPayError: (PayError) -> Unit,
        showLoading: () -> Unit,
        actionRouter: ActionRouter,
        trace: PaymentTrace,
        hostPayProvider: () -> HostPayProvider,
        hideLoading: () -> Unit
    ): PayButtonFacade
}
