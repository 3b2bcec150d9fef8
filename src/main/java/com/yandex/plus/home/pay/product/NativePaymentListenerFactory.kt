/*
 * Builds a native payment listener wired to the helper. The pay button is fetched through a lambda
 * whenever the listener asks for it, and work runs in the helper's scope. Failures are handled and
 * reported as native errors and diagnostics, while completion resets the native purchase and hides
 * progress.
 */
package com.yandex.plus.home.pay.product

import com.yandex.plus.home.analytics.payment.PlusPayButtonDiagnostic
import com.yandex.plus.home.webview.bridge.PurchaseType
import paymentcontrol.NativePaymentListenerImpl

internal class NativePaymentListenerFactory(
    private val helper: ProductWebPayButtonHelper
) : () -> NativePaymentListenerImpl {

    override fun invoke(): NativePaymentListenerImpl {
        return NativePaymentListenerImpl(
            payButtonProvider = { helper.payButton },
            coroutineScope = helper.scope,
            onPaymentFailure = {
                helper.handlePayError(PurchaseType.NATIVE, it)
                helper.sendPayButtonDiagnostic(PlusPayButtonDiagnostic.OfferType.NATIVE, it)
            },
            onPaymentFinished = {
                helper.resetPurchase(PurchaseType.NATIVE)
                helper.hideProgress()
            }
        )
    }
}
