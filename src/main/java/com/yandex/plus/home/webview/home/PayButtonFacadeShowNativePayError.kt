package com.yandex.plus.home.webview.home

import com.yandex.plus.home.pay.PayError
import homeview.PlusHomeWebView
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * One-argument reference bound to the interactor. Each PayError given to invoke goes to
 * showPayError.
 */
internal class PayButtonFacadeShowNativePayError(
    view: PlusHomeWebView,
) : FunctionReferenceImpl(
    1,
    view,
    PlusHomeWebView::class.java,
    "showPayError",
    "showPayError(Lcom/yandex/plus/home/pay/PayError;)V",
    0
),
    Function1<PayError, Any?> {
    override fun invoke(p0: PayError) {
        (receiver as PlusHomeWebView).showPayError(p0)
    }
}
