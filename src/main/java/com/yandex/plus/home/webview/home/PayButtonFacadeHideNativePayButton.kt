/*
 * Binds a CardStateInteractorImpl to hideNativePayButton as a no-argument function value, so the
 * native pay button can be hidden without a direct reference to the interactor.
 */
package com.yandex.plus.home.webview.home

import homeview.CardStateInteractorImpl
import kotlin.jvm.internal.FunctionReferenceImpl

internal class PayButtonFacadeHideNativePayButton(
    view: CardStateInteractorImpl,
) : FunctionReferenceImpl(
    0,
    view,
    CardStateInteractorImpl::class.java,
    "hideNativePayButton",
    "hideNativePayButton()V",
    0
),
    Function0<Unit> {
    override fun invoke() {
        (receiver as CardStateInteractorImpl).hideNativePayButton()
    }
}
