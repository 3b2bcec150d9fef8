/*
 * Maps the screen state to the confirm button's content: an empty state while loading, otherwise
 * the confirm label from resources.
 */
package com.yandex.bank.sdk.screens.registration.phoneconfirmation.presentation

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.BankButtonView

import kotlin.jvm.internal.Lambda

internal class ConfirmButtonLambda(private val viewState: PhoneConfirmationViewState) :
    Lambda<BankButtonView.ButtonState>(1),
    Function1<BankButtonView.ButtonState, BankButtonView.ButtonState> {
    /**
     * The incoming button state is ignored, so the result depends only on the view state captured
     * at construction.
     */
    override fun invoke(buttonState: BankButtonView.ButtonState): BankButtonView.ButtonState {
        return if (this.viewState.showLoadingInConfirmButton) {
            BankButtonView.ButtonState.None
        } else {
            BankButtonView.ButtonState.Content(
                Text.Resource(
                    ru.yandex.mobile.gasstations.R.string.bank_sdk_authorization_button_confirm
                )
            )
        }
    }
}
