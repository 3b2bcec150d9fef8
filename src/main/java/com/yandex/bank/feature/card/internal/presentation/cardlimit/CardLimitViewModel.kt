/*
 * Holds the limit screen's CardLimitState and turns it into CardLimitViewState through
 * toViewState. load runs at init and on retry. It resets the state, then fills in the limits from
 * the interactor with the server-flagged period selected. Period and amount edits update the state
 * and clear any error. A save parses the amount, marks saving and calls the interactor. Success is
 * reported and emits Saved. A second-factor demand hands the track id to openSecondFactor and
 * leaves saving set. Any other result shows the server's text or a generic message.
 * onSecondFactorResult repeats the save with the returned token.
 */
package com.yandex.bank.feature.card.internal.presentation.cardlimit

import androidx.lifecycle.viewModelScope
import cardlimits.CardLimitError
import cardlimits.CardLimitOption
import cardlimits.CardPeriodLimit
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.analytics.AppAnalyticsReporter.CardLimitSettingScreenLoadResultResult
import com.yandex.bank.core.analytics.AppAnalyticsReporter.CardLimitSettingScreenSaveResultResult
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.navigation.ScreenParams
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.card.internal.interactors.CardLimitInteractor
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import outcome.Outcome
import ru.yandex.mobile.gasstations.R

/**
 * Carries the card id in the navigation arguments; the fragment reads it with requireScreenParams.
 */
@Parcelize
internal data class CardLimitScreenParams(val cardId: String) : ScreenParams

/** The limits of the card (null while loading), the period chosen, the amount typed and why it was not saved. */
internal data class CardLimitState(
    val limits: List<CardPeriodLimit>? = null,
    val loadFailed: Boolean = false,
    val selected: Int = 0,
    val amount: String = "",
    val saving: Boolean = false,
    val error: Text? = null
)

/**
 * The form the fragment renders: periods are titles only, and hint is null whenever the amount
 * does not parse.
 */
internal data class CardLimitViewState(
    val loading: Boolean,
    val loadFailed: Boolean,
    val periods: List<String>,
    val selected: Int,
    val inputTitle: String,
    val amount: String,
    val hint: String?,
    val saving: Boolean,
    val error: Text?
)

/**
 * The card's spending limits: one period's limit is chosen and its amount typed, with the server's hint for the
 * range it falls in, and saved; a change the server holds back for a second factor is sent again with the check's
 * token.
 */
internal class CardLimitViewModel(
    private val interactor: CardLimitInteractor,
    private val params: CardLimitScreenParams,
    private val analyticsReporter: AppAnalyticsReporter,
    private val openSecondFactor: (trackId: String) -> Unit
) : BaseViewModel<CardLimitViewState, CardLimitState>({ CardLimitState() }, { it.toViewState() }) {

    // Lets the fragment build the view model with its screen params.
    fun interface Factory {
        fun create(params: CardLimitScreenParams): CardLimitViewModel
    }

    /** The limit is saved: the card screen is told and this one closes. */
    object Saved : com.yandex.bank.core.mvp.SideEffect

    init {
        load()
    }

    fun load() {
        // Resetting to the default makes limits null and loadFailed false, so a retry after a
        // failure shows loading again instead of the retry button.
        setState(CardLimitState())
        viewModelScope.launch {
            interactor.getPeriodLimitsInfo(params.cardId).onSuccess { info ->
                val selected = info.limits.indexOfFirst { it.isSelected }.coerceAtLeast(0)
                // toPlainString avoids exponent notation, so a value such as 1E+4 is shown as
                // "10000".
                setState(CardLimitState(info.limits, selected = selected, amount = info.limits.getOrNull(selected)?.value?.toPlainString().orEmpty()))
                // The setting key is null when the list is empty.
                analyticsReporter.reportCardLimitSettingScreenLoad(info.limits.getOrNull(selected)?.settingKey, result = CardLimitSettingScreenLoadResultResult.OK)
            }.onFailure {
                // loadFailed with null limits makes the view show retry rather than loading.
                setState(CardLimitState(loadFailed = true))
                analyticsReporter.reportCardLimitSettingScreenLoad(result = CardLimitSettingScreenLoadResultResult.ERROR, error = it.message)
            }
        }
    }

    fun onPeriodSelected(index: Int) {
        // Calls before load and out-of-range indexes are ignored.
        val limit = state.limits?.getOrNull(index) ?: return
        // Switching period replaces the typed amount with that period's stored value. Reselecting
        // the current period keeps what was typed.
        if (index != state.selected) setState(state.copy(selected = index, amount = limit.value?.toPlainString().orEmpty(), error = null))
    }

    fun onAmountChanged(text: String) {
        // The equality check drops the echo that follows the fragment's own setText, so that echo
        // does not clear an error.
        if (text != state.amount) setState(state.copy(amount = text, error = null))
    }

    fun onSaveClick() = save(verificationToken = null)

    fun onSecondFactorResult(token: String) = save(token)

    // Cancelling keeps the typed amount and the selection; only the saving flag is cleared.
    fun onSecondFactorCancelled() = setState(state.copy(saving = false))

    private fun save(verificationToken: String?) {
        // Nothing can be saved before the limits are loaded.
        val limit = state.limits?.getOrNull(state.selected) ?: return
        // For example, "abc" or "-5" sets the wrong-amount error and sends no request.
        val amount = state.amount.toAmount() ?: return setState(state.copy(error = Text.Resource(R.string.bank_sdk_card_limit_wrong_amount)))
        setState(state.copy(saving = true, error = null))
        viewModelScope.launch {
            // verificationToken is null on the first attempt and is the check's token on the
            // repeat.
            val result = interactor.saveCardLimit(params.cardId, CardLimitOption(limit.settingKey), amount, this@CardLimitViewModel, verificationToken)
            // A failed Result gives null here, so it falls through to the else branch. There the
            // exception's message is used for analytics.
            val outcome = result.getOrNull()
            when {
                outcome == Outcome.Success -> {
                    analyticsReporter.reportCardLimitSettingScreenSave(limit.settingKey, amount.toPlainString(), CardLimitSettingScreenSaveResultResult.OK)
                    emitSideEffect(Saved)
                }
                // The check answers under the period limit's request, see onSecondFactorResult.
                outcome is Outcome.Failure && outcome.error is CardLimitError.SecondFactorRequired ->
                    openSecondFactor((outcome.error as CardLimitError.SecondFactorRequired).trackId)
                else -> {
                    // Server text is taken only from CardLimitError.Failed. Every other failure
                    // shows the generic error resource.
                    val text = ((outcome as? Outcome.Failure)?.error as? CardLimitError.Failed)?.text
                    analyticsReporter.reportCardLimitSettingScreenSave(limit.settingKey, amount.toPlainString(), CardLimitSettingScreenSaveResultResult.ERROR, text ?: result.exceptionOrNull()?.message)
                    setState(state.copy(saving = false, error = text?.let { Text.Constant(it) } ?: Text.Resource(R.string.bank_sdk_card_limit_error)))
                }
            }
        }
    }

    // toAmount example: "1 500,50" loses its spaces, its comma becomes a dot, and it parses to
    // 1500.50. "-1" is dropped by the sign check, and "" gives null.
    private companion object {
        /** An amount typed with spaces between its digit groups and a comma or a dot before its kopecks. */
        fun String.toAmount() = filterNot(Char::isWhitespace).replace(',', '.').toBigDecimalOrNull()?.takeIf { it.signum() >= 0 }

        fun CardLimitState.toViewState(): CardLimitViewState {
            // This is null before load or when selected is out of range.
            val limit = limits?.getOrNull(selected)
            // Loading means limits are not there yet and the load has not failed. The hint is
            // asked of the selected limit only when the amount parses.
            return CardLimitViewState(
                loading = limits == null && !loadFailed,
                loadFailed = loadFailed,
                periods = limits.orEmpty().map { it.title },
                selected = selected,
                inputTitle = limit?.hint.orEmpty(),
                amount = amount,
                hint = amount.toAmount()?.let { limit?.hintFor(it) },
                saving = saving,
                error = error
            )
        }
    }
}
