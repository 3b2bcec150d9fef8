/*
 * Binds a CardStateInteractorImpl to its hideHostBuyView method as a no-argument function value.
 */
package com.yandex.plus.home.webview.home

import homeview.CardStateInteractorImpl
import kotlin.jvm.internal.FunctionReferenceImpl

internal class HostPayProviderHideHostBuyView(
    view: CardStateInteractorImpl,
) : FunctionReferenceImpl(
    0,
    view,
    CardStateInteractorImpl::class.java,
    "hideHostBuyView",
    "hideHostBuyView()V",
    0
),
    Function0<Unit> {
    /**
     * The cast holds because the receiver is the interactor given to the constructor.
     */
    override fun invoke() {
        (receiver as CardStateInteractorImpl).hideHostBuyView()
    }
}
