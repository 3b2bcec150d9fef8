/*
 * LoadableInput render callback that ignores its scope and returns the captured view state's text;
 * any state other than Content makes the cast throw.
 */
package com.yandex.bank.feature.savings.internal.screens.name

import com.yandex.bank.widgets.common.LoadableInput
import kotlin.jvm.internal.Lambda
import savingsname.SavingsAccountNameViewState

private class SavingsAccountNameRenderLambda(private val viewState: SavingsAccountNameViewState) :
    Lambda<Any?>(1), Function1<LoadableInput.RenderScope, Any?> {

    override fun invoke(scope: LoadableInput.RenderScope) = (viewState as SavingsAccountNameViewState.Content).text
}
