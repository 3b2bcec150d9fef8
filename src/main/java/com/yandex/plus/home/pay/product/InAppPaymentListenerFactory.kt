/*
 * Builds an in-app payment listener wired to the helper. The pay button is fetched through a
 * lambda whenever the listener asks for it, and work runs in the helper's scope. Failures are
 * handled and reported as in-app errors and diagnostics, while completion resets the in-app
 * purchase and hides progress.
 */
package com.yandex.plus.home.pay.product

import com.yandex.plus.home.analytics.payment.PlusPayButtonDiagnostic
import com.yandex.plus.home.webview.bridge.PurchaseType
import paymentcontrol.InAppPaymentListenerImpl

internal class InAppPaymentListenerFactory(
    private val helper: ProductWebPayButtonHelper
) : () -> InAppPaymentListenerImpl {

    override fun invoke(): InAppPaymentListenerImpl {
        return InAppPaymentListenerImpl(
            payButtonProvider = { helper.payButton },
            coroutineScope = helper.scope,
            onPaymentFailure = {
                helper.handlePayError(PurchaseType.INAPP, it)
                helper.sendPayButtonDiagnostic(PlusPayButtonDiagnostic.OfferType.IN_APP, it)
            },
            onPaymentFinished = {
                helper.resetPurchase(PurchaseType.INAPP)
                helper.hideProgress()
            }
        )
    }
}
