/*
 * Turns the PIN screen's PinCodeState into what the screen shows. Entering and Confirmed both show
 * the first input step with their value, and Confirming shows the second step. Submitting is shown
 * as Success, while Set becomes SuccessfullySet. Mismatch and Error pass through unchanged.
 */
package com.yandex.bank.feature.card.internal.presentation.cardpin

import com.yandex.bank.core.mvp.StateMapper
import pin.PinCodeState

internal sealed interface CardPinCodeViewState {

    enum class InputStep { FIRST, SECOND }

    data class Input(val step: InputStep, val input: String) : CardPinCodeViewState

    object Mismatch : CardPinCodeViewState

    object Success : CardPinCodeViewState

    object SuccessfullySet : CardPinCodeViewState

    object Error : CardPinCodeViewState
}

internal object CardPinCodeViewStateMapper : StateMapper<PinCodeState, CardPinCodeViewState> {
    override fun mapToViewState(state: PinCodeState): CardPinCodeViewState = when (state) {
        is PinCodeState.Entering -> CardPinCodeViewState.Input(CardPinCodeViewState.InputStep.FIRST, state.value)
        is PinCodeState.Confirmed -> CardPinCodeViewState.Input(CardPinCodeViewState.InputStep.FIRST, state.value)
        is PinCodeState.Confirming -> CardPinCodeViewState.Input(CardPinCodeViewState.InputStep.SECOND, state.value)
        PinCodeState.Mismatch -> CardPinCodeViewState.Mismatch
        is PinCodeState.Submitting -> CardPinCodeViewState.Success
        PinCodeState.Set -> CardPinCodeViewState.SuccessfullySet
        PinCodeState.Error -> CardPinCodeViewState.Error
    }
}
