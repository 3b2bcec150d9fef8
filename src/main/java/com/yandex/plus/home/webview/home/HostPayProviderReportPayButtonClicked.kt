/*
 * Wraps a DefaultUiCameraModeViewImpl as a no-argument function bound to reportPayButtonClicked.
 */
package com.yandex.plus.home.webview.home

import paybutton.DefaultUiCameraModeViewImpl
import kotlin.jvm.internal.FunctionReferenceImpl

internal class HostPayProviderReportPayButtonClicked(
    facade: DefaultUiCameraModeViewImpl,
) : FunctionReferenceImpl(
    0,
    facade,
    DefaultUiCameraModeViewImpl::class.java,
    "reportPayButtonClicked",
    "reportPayButtonClicked()V",
    0
),
    Function0<Unit> {
    /**
     * Arity 0 in the superclass call matches this parameterless invoke; the receiver is the facade
     * given to the constructor.
     */
    override fun invoke() {
        (receiver as DefaultUiCameraModeViewImpl).reportPayButtonClicked()
    }
}
