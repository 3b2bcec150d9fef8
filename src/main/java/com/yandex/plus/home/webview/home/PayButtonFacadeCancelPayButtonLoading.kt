package com.yandex.plus.home.webview.home

import homeview.PlusHomeWebView
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument reference bound to the interactor. Invoke calls hidePayButtonLoading on that
 * instance.
 */
internal class PayButtonFacadeCancelPayButtonLoading(
    view: PlusHomeWebView,
) : FunctionReferenceImpl(
    0,
    view,
    PlusHomeWebView::class.java,
    "hidePayButtonLoading",
    "hidePayButtonLoading()V",
    0
),
    Function0<Any?> {
    override fun invoke() {
        (receiver as PlusHomeWebView).hidePayButtonLoading()
    }
}
