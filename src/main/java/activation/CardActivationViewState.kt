package activation

import androidx.annotation.AttrRes
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.card.internal.presentation.cardactivation.CardActivationInputState
import com.yandex.bank.widgets.common.ErrorView
import images.ImageModel

/** What the card-activation screen shows: loading, a load error, the number/CVV input, or the claim's outcome. */
internal sealed interface CardActivationViewState {

    object Loading : CardActivationViewState

    data class Error(val errorState: ErrorView.State) : CardActivationViewState

    /**
     * The card and its input. [cardNumberDigits] are the number's digits already known (the mask covers only the
     * rest); [inputText] is what the field holds; [patternLength] the number of digits the step takes.
     */
    data class Input(
        val cardNumberText: Text,
        val cardBackgroundImage: ImageModel?,
        val yandexLogoImage: ImageModel?,
        val inputState: CardActivationInputState,
        val patternLength: Int?,
        val cardNumberDigits: String,
        val inputText: Text,
        val inputTitle: Text?,
        val statusStyle: StatusStyle,
        val showCardShadowElements: Boolean,
        @AttrRes val numberTextColorRes: Int
    ) : CardActivationViewState

    sealed interface Result : CardActivationViewState {
        /** The card is active: set its PIN or skip. */
        object Success : Result

        /** The claim is sent and its status is awaited. */
        object Progress : Result

        /** The claim's status could not be learnt. */
        data class PollingError(val errorState: ErrorView.State) : Result
    }
}

/** The line under the input: a hint, or the reason the input was refused. */
sealed interface StatusStyle {
    val text: Text

    data class Primary(override val text: Text) : StatusStyle

    data class Negative(override val text: Text) : StatusStyle
}

/** The second factor of the claim: none asked yet, or passed with [token] (empty when the server asked none). */
sealed interface SecondFactorState {
    object None : SecondFactorState

    data class Ready(val token: String?) : SecondFactorState
}
