package state

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.ErrorView

/** The card landing: loading its application, showing the offer for it, or its error. */
sealed interface CardLandingState {
    object Loading : CardLandingState

    /** [cardId] is the new application's id; [agreement] the terms the user accepts, as HTML. */
    data class Loaded(val items: List<Text>, val cardId: String, val agreement: String) : CardLandingState

    data class Error(val errorState: ErrorView.State) : CardLandingState
}
