/*
 * Drives the card activation screen. Screen data lives in CardActivationState, changes go through
 * setState, and CardActivationViewStateMapper turns each state into the view state. The claim's
 * texts load first, then onInputChanged and onSubmit walk from the number to the CVV. claim sends
 * the request, which may stop for a second factor; its result comes back through
 * onSecondFactorResult and sends the claim again. A sent claim with an application is then
 * followed by poll. claim and poll cancel the job before them, so one request chain runs at a
 * time.
 */
package com.yandex.bank.feature.card.internal.presentation.cardactivation

import activation.CardActivationSideEffect
import activation.CardActivationViewState
import activation.CardNumberPatterns
import activation.SecondFactorState
import activation.StatusStyle
import androidx.lifecycle.viewModelScope
import cardentities.CardActivationInfoEntity
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.outcome.Outcome
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.card.api.CardSecondFactorHelper
import com.yandex.bank.feature.card.api.dto.CardClaimingStatusResponse
import com.yandex.bank.feature.card.internal.repositories.CardRepository
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.core.mvp.StateMapper
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import navigation.Router
import ru.yandex.mobile.gasstations.R

/** What the activation screen knows: the claim's texts, the input of each step and how the claim goes. */
internal data class CardActivationState(
    val info: CardActivationInfoEntity? = null,
    val loadError: Throwable? = null,
    val inputState: CardActivationInputState = CardActivationInputState.CARD,
    val cardNumber: String = "",
    val cvv: String = "",
    val refusal: Text? = null,
    val secondFactor: SecondFactorState = SecondFactorState.None,
    val claim: Claim = Claim.NONE,
    val cardId: String? = null
) {
    /**
     * NONE lets typing and submitting work. SENT means a claim, a second-factor wait or polling is
     * under way. ACTIVE means done. UNKNOWN means a failed or unreadable status, or polling that
     * ran out.
     */
    enum class Claim { NONE, SENT, ACTIVE, UNKNOWN }
}

/**
 * Activates (claims) a card by its number and CVV: the number is typed first, then the code; the claim passes the
 * second factor the server asks for, and its application is polled until the card is active. A refusal shows the
 * server's reason under the input.
 */
internal class CardActivationViewModel(
    private val cardRepository: CardRepository,
    private val params: CardActivationScreenParams,
    val router: Router,
    val finishCallback: FinishCallback,
    private val openSecondFactor: (trackId: String) -> Unit,
    private val openPin: (cardId: String) -> Unit
) : BaseViewModel<CardActivationViewState, CardActivationState>(::CardActivationState, CardActivationViewStateMapper) {

    fun interface Factory {
        fun create(params: CardActivationScreenParams): CardActivationViewModel
    }

    /** Leaves the activation, whether it is done or given up. */
    fun interface FinishCallback {
        fun finish()
    }

    /** The second factor's track of a claim held back, and the application of a claim sent. */
    private var pendingTrack: String? = null
    /**
     * Set when a claim succeeds with an application; startPolling then polls it instead of
     * claiming again.
     */
    private var applicationId: String? = null
    /**
     * Holds the current load, claim or poll. claim and poll cancel it before starting their own.
     */
    private var job: Job? = null

    init {
        load()
    }

    private fun load() {
        val agreementId = params.agreementId
        // Starts from a fresh state, which clears an earlier loadError so the mapper shows
        // Loading. It also drops any typed input.
        setState(CardActivationState())
        job = viewModelScope.launch {
            // A missing agreement shows as a load error; claim would also return without one.
            if (agreementId == null) {
                setState(state.copy(loadError = IllegalArgumentException("No agreement to activate a card of")))
                return@launch
            }
            cardRepository.getCardActivationInfo(agreementId)
                .onSuccess { setState(state.copy(info = it)) }
                .onFailure {
                    Logger.error("Card activation info was not loaded", it)
                    setState(state.copy(loadError = it))
                }
        }
    }

    fun onContentReloadClick() = load()

    fun onInputChanged(text: String) {
        val current = state
        // Typing is ignored before the texts load and once a claim is no longer NONE.
        if (current.info == null || current.claim != CardActivationState.Claim.NONE) return
        setState(
            when (current.inputState) {
                // Unchanged text keeps the same state; a real change clears any shown refusal.
                CardActivationInputState.CARD -> if (current.cardNumber == text) current else current.copy(cardNumber = text, refusal = null)
                CardActivationInputState.CVV -> if (current.cvv == text) current else current.copy(cvv = text, refusal = null)
            }
        )
    }

    fun onSubmit() {
        val current = state
        if (current.info == null || current.claim != CardActivationState.Claim.NONE) return
        when (current.inputState) {
            // Only digits are counted, so separators do not matter. For example, "1234 5678 9012
            // 3456" has 16 digits and moves on to the CVV with an empty code, while 15 digits are
            // refused.
            CardActivationInputState.CARD -> if (current.cardNumber.count(Char::isDigit) == CARD_NUMBER_LENGTH) {
                setState(current.copy(inputState = CardActivationInputState.CVV, cvv = "", refusal = null))
            } else {
                refuse(Text.Resource(R.string.bank_sdk_card_activation_number_incomplete))
            }
            // A three-digit code sends the first claim with no verification token.
            CardActivationInputState.CVV -> if (current.cvv.count(Char::isDigit) == CVV_LENGTH) {
                claim(null)
            } else {
                refuse(Text.Resource(R.string.bank_sdk_card_activation_cvv_incomplete))
            }
        }
    }

    /** From the CVV back to the number; from the number out of the screen. */
    fun onBackClick() {
        val current = state
        // Back steps from the CVV to the number only while no claim is under way. Otherwise,
        // including during a claim from the CVV step, it leaves the screen.
        if (current.inputState == CardActivationInputState.CVV && current.claim == CardActivationState.Claim.NONE) {
            setState(current.copy(inputState = CardActivationInputState.CARD, cvv = "", refusal = null))
        } else {
            router.exit()
        }
    }

    /** The PIN of the activated card is set on its own screen, which takes this one's place. */
    fun onSetPinClick() {
        // cardId is set only by a SUCCESS poll. A claim that ends ACTIVE without an application
        // has none, so this finishes instead.
        val cardId = state.cardId ?: return finishCallback.finish()
        openPin(cardId)
    }

    fun onSkipClick() = finishCallback.finish()

    /** Learns again how the claim went; a claim not sent yet is sent with [verificationToken]. */
    fun startPolling(verificationToken: String) {
        val application = applicationId
        // With no application yet, this claims again; an empty token is passed as null and is sent
        // as an empty string.
        if (application != null) poll(application) else claim(verificationToken.ifEmpty { null })
    }

    fun onSecondFactorResult(result: CardSecondFactorHelper.SecondFactorResult) {
        // A result arriving with no claim waiting on a second factor is ignored.
        val track = pendingTrack ?: return
        when (result) {
            is CardSecondFactorHelper.SecondFactorResult.VerificationToken -> {
                setState(state.copy(secondFactor = SecondFactorState.Ready(result.verificationToken)))
                // Sends the claim again with the token and the track it answers.
                claim(result.verificationToken, track)
            }
            CardSecondFactorHelper.SecondFactorResult.Cancel -> {
                // A cancelled check drops the held claim and returns to the input with the typed
                // number and CVV kept.
                pendingTrack = null
                setState(state.copy(claim = CardActivationState.Claim.NONE))
            }
        }
    }

    private fun refuse(reason: Text) {
        setState(state.copy(refusal = reason))
        // Every refusal emits StatusWiggle, even when the same text is already shown.
        emitSideEffect(CardActivationSideEffect.StatusWiggle)
    }

    private fun claim(verificationToken: String?, track: String? = null) {
        val current = state
        // Without an agreement nothing is sent and the state stays as it was.
        val agreementId = params.agreementId ?: return
        val pan = current.cardNumber.filter(Char::isDigit)
        val cvv = current.cvv.filter(Char::isDigit)
        setState(current.copy(claim = CardActivationState.Claim.SENT, refusal = null))
        // Cancelling first stops an older request's late answer from changing the state.
        job?.cancel()
        job = viewModelScope.launch {
            // The digits of the number and code together key the token from getToken. The same
            // values always give the same key, and releaseTokenOnError receives that key when the
            // request fails.
            val requestId = pan + cvv
            // A null token or track is sent as an empty string, as happens on the first attempt.
            cardRepository.activateCard(pan, cvv, agreementId, getToken(requestId), verificationToken.orEmpty(), track.orEmpty())
                .onSuccess { outcome ->
                    when (outcome) {
                        is Outcome.Success -> {
                            pendingTrack = null
                            // A claim that passed without a second factor still records Ready,
                            // with an empty token when none was given.
                            if (state.secondFactor == SecondFactorState.None) {
                                setState(state.copy(secondFactor = SecondFactorState.Ready(verificationToken.orEmpty())))
                            }
                            val application = outcome.value.applicationId
                            applicationId = application
                            // No application id means the claim finished at once, so no polling
                            // happens and no card id is set.
                            if (application != null) poll(application) else setState(state.copy(claim = CardActivationState.Claim.ACTIVE))
                        }
                        is Outcome.TwoFactorRequired -> {
                            // The check's screen answers under Request.ACTIVATION, see onSecondFactorResult.
                            pendingTrack = outcome.trackId
                            // claim stays SENT, so the mapper shows progress while the check's
                            // screen is open.
                            openSecondFactor(outcome.trackId)
                        }
                        is Outcome.Failure -> {
                            pendingTrack = null
                            // A refused claim also resets secondFactor. The server's error title
                            // is shown if present, otherwise the default refusal text.
                            setState(state.copy(claim = CardActivationState.Claim.NONE, secondFactor = SecondFactorState.None))
                            refuse(outcome.error?.title?.let(Text::Constant) ?: Text.Resource(R.string.bank_sdk_card_activation_refused))
                        }
                    }
                }
                .onFailure {
                    Logger.error("Card was not claimed", it)
                    releaseTokenOnError(requestId, it)
                    // A failed request returns to the input with the default refusal. Unlike a
                    // refused claim, it leaves secondFactor as it was.
                    setState(state.copy(claim = CardActivationState.Claim.NONE))
                    refuse(Text.Resource(R.string.bank_sdk_card_activation_refused))
                }
        }
    }

    private fun poll(application: String) {
        setState(state.copy(claim = CardActivationState.Claim.SENT))
        job?.cancel()
        job = viewModelScope.launch {
            // Up to POLLING_ATTEMPTS requests are made, with a delay between them but none after
            // the last. Ten PROCESSING answers therefore wait nine delays of 1000 ms, then end as
            // UNKNOWN.
            repeat(POLLING_ATTEMPTS) { attempt ->
                val status = cardRepository.getCardClaimingStatus(application).getOrElse {
                    Logger.error("Card claiming status was not loaded", it)
                    null
                }
                when (status?.status) {
                    CardClaimingStatusResponse.Status.SUCCESS -> {
                        // The card id kept here is what onSetPinClick opens the PIN screen with.
                        setState(state.copy(claim = CardActivationState.Claim.ACTIVE, cardId = status.cardId))
                        return@launch
                    }
                    CardClaimingStatusResponse.Status.FAILED, null -> {
                        setState(state.copy(claim = CardActivationState.Claim.UNKNOWN))
                        return@launch
                    }
                    CardClaimingStatusResponse.Status.PROCESSING -> if (attempt < POLLING_ATTEMPTS - 1) delay(POLLING_INTERVAL_MS)
                }
            }
            // Reached only when every attempt answered PROCESSING.
            setState(state.copy(claim = CardActivationState.Claim.UNKNOWN))
        }
    }

    private companion object {
        /**
         * The mapper repeats 16 and 3 as literals, because this companion is private.
         */
        const val CARD_NUMBER_LENGTH = 16
        const val CVV_LENGTH = 3
        const val POLLING_ATTEMPTS = 10
        const val POLLING_INTERVAL_MS = 1000L
    }
}

/** The screen of each state: the claim's outcome over the input; the number's step shows the claim's texts. */
internal object CardActivationViewStateMapper : StateMapper<CardActivationState, CardActivationViewState> {
    override fun mapToViewState(state: CardActivationState): CardActivationViewState {
        // A load error wins over every other field.
        state.loadError?.let { return CardActivationViewState.Error(ErrorView.State(it)) }
        val info = state.info ?: return CardActivationViewState.Loading
        // Every claim state except NONE replaces the input with a result screen.
        when (state.claim) {
            CardActivationState.Claim.SENT -> return CardActivationViewState.Result.Progress
            CardActivationState.Claim.ACTIVE -> return CardActivationViewState.Result.Success
            CardActivationState.Claim.UNKNOWN -> return CardActivationViewState.Result.PollingError(
                ErrorView.State(secondaryButton = Text.Resource(R.string.bank_sdk_card_activation_close))
            )
            CardActivationState.Claim.NONE -> Unit
        }
        val isCard = state.inputState == CardActivationInputState.CARD
        val digits = state.cardNumber.filter(Char::isDigit)
        val hint = if (isCard) info.description else Text.Resource(R.string.bank_sdk_card_activation_cvv_hint)
        // The card picture pads the digits with '•' to 16 before formatting, so "1234" is shown
        // with twelve bullets. A refusal replaces the hint as a negative status, and the card's
        // shadow shows only in the CVV step.
        return CardActivationViewState.Input(
            cardNumberText = Text.Constant(CardNumberPatterns.format(digits.padEnd(16, '•'))),
            cardBackgroundImage = null,
            yandexLogoImage = null,
            inputState = state.inputState,
            patternLength = if (isCard) 16 else 3,
            cardNumberDigits = "",
            inputText = Text.Constant(if (isCard) state.cardNumber else state.cvv),
            inputTitle = Text.Resource(if (isCard) R.string.bank_sdk_card_activation_number_title else R.string.bank_sdk_card_activation_cvv_title),
            statusStyle = state.refusal?.let(StatusStyle::Negative) ?: StatusStyle.Primary(hint),
            showCardShadowElements = !isCard,
            numberTextColorRes = R.attr.bankColor_textIcon_primary
        )
    }
}
