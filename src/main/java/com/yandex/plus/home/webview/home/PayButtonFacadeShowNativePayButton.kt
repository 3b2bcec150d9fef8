package com.yandex.plus.home.webview.home

import paybutton.PayButtonConfig
import homeview.PlusHomeWebView
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * One-argument reference bound to the interactor. Each PayButtonConfig passes unchanged to
 * showPayButton.
 */
internal class PayButtonFacadeShowNativePayButton(
    view: PlusHomeWebView,
) : FunctionReferenceImpl(
    1,
    view,
    PlusHomeWebView::class.java,
    "showPayButton",
    "showPayButton(Lpaybutton/PayButtonConfig;)V",
    0
),
    Function1<PayButtonConfig, Any?> {
    override fun invoke(p0: PayButtonConfig) {
        (receiver as PlusHomeWebView).showPayButton(p0)
    }
}
