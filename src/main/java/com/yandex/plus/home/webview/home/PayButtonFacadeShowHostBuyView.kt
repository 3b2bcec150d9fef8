/*
 * Binds a CardStateInteractorImpl to showHostBuyView as a no-argument function; it is the
 * counterpart of HostPayProviderHideHostBuyView on the same interactor type.
 */
package com.yandex.plus.home.webview.home

import homeview.CardStateInteractorImpl
import kotlin.jvm.internal.FunctionReferenceImpl

internal class PayButtonFacadeShowHostBuyView(
    view: CardStateInteractorImpl,
) : FunctionReferenceImpl(
    0,
    view,
    CardStateInteractorImpl::class.java,
    "showHostBuyView",
    "showHostBuyView()V",
    0
),
    Function0<Unit> {
    override fun invoke() {
        (receiver as CardStateInteractorImpl).showHostBuyView()
    }
}
