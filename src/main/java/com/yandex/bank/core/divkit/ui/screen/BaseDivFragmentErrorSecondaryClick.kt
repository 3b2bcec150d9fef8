/*
 * A no-argument function that reads the view model's current DivScreenState error. When that error
 * is a FailDataException with a secondaryButtonAction, it passes the action to
 * onErrorSecondaryAction.
 */
package com.yandex.bank.core.divkit.ui.screen

import com.yandex.bank.core.utils.dto.common.FailDataException
import divscreen.BaseDivViewModel
import divscreen.DivScreenState

internal class BaseDivFragmentErrorSecondaryClick(val receiver: Any) : kotlin.jvm.internal.FunctionReferenceImpl(
    0, receiver, BaseDivViewModel::class.java, "onErrorSecondaryButtonClick", "onErrorSecondaryButtonClick()V", 0
), kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        val receiver: BaseDivViewModel = this.receiver as BaseDivViewModel
        val error = (receiver.currentState() as DivScreenState).error
        // A null error, another error type or a null action leads to no call at all.
        val message = (error as? FailDataException)?.secondaryButtonAction
        message?.let { receiver.onErrorSecondaryAction(it) }
    }
}
