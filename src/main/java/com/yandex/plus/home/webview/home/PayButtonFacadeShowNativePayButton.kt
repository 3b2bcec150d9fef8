/*
 * Binds a CardStateInteractorImpl to showNativePayButton as a one-argument function that takes the
 * NativePayButtonConfig to display.
 */
package com.yandex.plus.home.webview.home

import paybutton.NativePayButtonConfig
import homeview.CardStateInteractorImpl
import kotlin.jvm.internal.FunctionReferenceImpl

internal class PayButtonFacadeShowNativePayButton(
    view: CardStateInteractorImpl,
) : FunctionReferenceImpl(
    1,
    view,
    CardStateInteractorImpl::class.java,
    "showNativePayButton",
    "showNativePayButton(Lcom/yandex/plus/home/pay/common/NativePayButtonConfig;)V",
    0
),
    Function1<NativePayButtonConfig, Unit> {
    /**
     * Arity 1 in the superclass call matches this single config parameter, which is passed to the
     * interactor as is.
     */
    override fun invoke(p0: NativePayButtonConfig) {
        (receiver as CardStateInteractorImpl).showNativePayButton(p0)
    }
}
