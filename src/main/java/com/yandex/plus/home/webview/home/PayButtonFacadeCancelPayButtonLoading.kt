/*
 * Binds a CardStateInteractorImpl to cancelPayButtonLoading as a no-argument function value.
 */
package com.yandex.plus.home.webview.home

import homeview.CardStateInteractorImpl
import kotlin.jvm.internal.FunctionReferenceImpl

internal class PayButtonFacadeCancelPayButtonLoading(
    view: CardStateInteractorImpl,
) : FunctionReferenceImpl(
    0,
    view,
    CardStateInteractorImpl::class.java,
    "cancelPayButtonLoading",
    "cancelPayButtonLoading()V",
    0
),
    Function0<Unit> {
    /**
     * Each call goes to the interactor given at construction, which the superclass stores as the
     * receiver.
     */
    override fun invoke() {
        (receiver as CardStateInteractorImpl).cancelPayButtonLoading()
    }
}
