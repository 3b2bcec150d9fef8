/*
 * Wraps a BaseDivViewModel as a no-argument function that calls onErrorPrimaryButtonClick. The
 * receiver is cast only when the function is invoked.
 */
package com.yandex.bank.core.divkit.ui.screen

import divscreen.BaseDivViewModel

internal class BaseDivFragmentErrorPrimaryClick(val receiver: Any) : kotlin.jvm.internal.FunctionReferenceImpl(
    0, receiver, BaseDivViewModel::class.java, "onErrorPrimaryButtonClick", "onErrorPrimaryButtonClick()V", 0
), kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        (this.receiver as BaseDivViewModel).onErrorPrimaryButtonClick()
    }
}
