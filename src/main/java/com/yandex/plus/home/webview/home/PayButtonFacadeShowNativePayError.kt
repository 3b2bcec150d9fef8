/*
 * Binds a CardStateInteractorImpl to showNativePayError as a one-argument function over PayError.
 */
package com.yandex.plus.home.webview.home

import com.yandex.plus.home.pay.PayError
import homeview.CardStateInteractorImpl
import kotlin.jvm.internal.FunctionReferenceImpl

internal class PayButtonFacadeShowNativePayError(
    view: CardStateInteractorImpl,
) : FunctionReferenceImpl(
    1,
    view,
    CardStateInteractorImpl::class.java,
    "showNativePayError",
    "showNativePayError(Lcom/yandex/plus/home/pay/PayError;)V",
    0
),
    Function1<PayError, Unit> {
    /**
     * The error is forwarded unchanged to the interactor stored as the receiver; the name and
     * signature strings passed to the superclass describe this target.
     */
    override fun invoke(p0: PayError) {
        (receiver as CardStateInteractorImpl).showNativePayError(p0)
    }
}
