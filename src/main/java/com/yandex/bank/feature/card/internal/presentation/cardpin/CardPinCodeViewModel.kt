package com.yandex.bank.feature.card.internal.presentation.cardpin

import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.outcome.Outcome
import com.yandex.bank.feature.card.api.CardSecondFactorHelper
import com.yandex.bank.feature.card.internal.repositories.CardRepository
import kotlinx.coroutines.launch
import logging.Logger
import pin.PinCodeState

/**
 * Sets a new PIN on the screen's card once both entries match. A PIN the server holds back for a
 * second factor is sent again with the verification token that the check returns.
 */
internal class CardPinCodeViewModel(
    private val cardRepository: CardRepository,
    private val params: CardPinScreenParams,
    val router: Router,
    private val openSecondFactor: (trackId: String) -> Unit
) : BaseViewModel<CardPinCodeViewState, PinCodeState>({ PinCodeState.Entering("") }, CardPinCodeViewStateMapper) {

    fun interface Router {
        /** The PIN is set: the screen is done. */
        fun onSuccess()
    }

    fun interface Factory {
        fun create(params: CardPinScreenParams): CardPinCodeViewModel
    }

    /** The PIN and the second-factor track that the server asked for, while its check is pending. */
    private var pending: Pair<String, String>? = null

    fun submitPin(pin: String, verificationToken: String?, operationId: String?) {
        setState(PinCodeState.Submitting(pin))
        viewModelScope.launch {
            cardRepository.setBankCardPin(
                cardId = params.cardId,
                pin = pin,
                idempotencyToken = getToken(pin),
                verificationToken = verificationToken.orEmpty(),
                operationId = operationId.orEmpty()
            ).onSuccess { outcome ->
                setState(
                    when (outcome) {
                        is Outcome.Success -> PinCodeState.Set
                        is Outcome.TwoFactorRequired -> {
                            // The check's screen answers under Request.SET_PIN, see onSecondFactorParsed.
                            pending = pin to outcome.trackId
                            openSecondFactor(outcome.trackId)
                            PinCodeState.Submitting(pin)
                        }
                        is Outcome.Failure -> PinCodeState.Error
                    }
                )
            }.onFailure {
                Logger.error("Card PIN was not set", it)
                releaseTokenOnError(pin, it)
                setState(PinCodeState.Error)
            }
        }
    }

    fun onSecondFactorParsed(result: CardSecondFactorHelper.SecondFactorResult) {
        val (pin, trackId) = pending ?: return
        pending = null
        when (result) {
            is CardSecondFactorHelper.SecondFactorResult.VerificationToken -> submitPin(pin, result.verificationToken, trackId)
            CardSecondFactorHelper.SecondFactorResult.Cancel -> setState(PinCodeState.Entering(""))
        }
    }
}
