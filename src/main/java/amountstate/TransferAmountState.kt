package amountstate

import amount.TransferAmountViewState as TransferAmountRender
import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity
import com.yandex.bank.feature.transfer.api.entities.Limit
import com.yandex.bank.feature.transfer.internal.screens.amount.presentation.views.buttons.StadiumButtonState
import com.yandex.bank.core.mvp.SideEffect
import com.yandex.bank.core.mvp.StateMapper
import java.math.BigDecimal
import com.yandex.bank.feature.transfer.internal.screens.amount.domain.ValidationResult
import com.yandex.bank.feature.transfer.internal.screens.amount.domain.ValidationType

/**
 * The amount step's state: the receiver, the amount typed, how it is checked ([amountInput]: while typed, or with the
 * fee before sending), the last check and whether sending waits for it ([isSubmitRequested]).
 */
internal data class TransferAmountViewState(
    val bank: BankEntity?,
    val recipientName: String?,
    val amount: BigDecimal?,
    val limits: Limit? = null,
    val amountInput: ValidationType = ValidationType.Regular,
    val validation: AmountValidation = AmountValidation.None,
    val isSubmitRequested: Boolean = false,
)

/** An amount's check as the screen shows it. */
internal sealed interface AmountValidation {
    object None : AmountValidation
    data class Validating(val isProgressVisible: Boolean = false) : AmountValidation
    data class Valid(val fee: String? = null) : AmountValidation
    data class TooLittle(val message: String, val isVisible: Boolean = false) : AmountValidation
    data class TooMuch(val message: String) : AmountValidation
    object Failed : AmountValidation
}

internal fun ValidationResult.toAmountValidation(): AmountValidation = when (this) {
    is ValidationResult.Valid -> AmountValidation.Valid(message)
    is ValidationResult.TooLow -> AmountValidation.TooLittle(message)
    is ValidationResult.TooHigh -> AmountValidation.TooMuch(message)
    ValidationResult.Failed -> AmountValidation.Failed
}

internal sealed interface AmountSideEffect : SideEffect {
    /** The amount is sent: the result screen opens. */
    object Submit : AmountSideEffect
}

/** The receiver's button (its right part sends, or shows why not) and the fee or the limit the amount breaks. */
internal class TransferAmountViewStateMapper : StateMapper<TransferAmountViewState, TransferAmountRender> {
    override fun mapToViewState(state: TransferAmountViewState) = TransferAmountRender(
        title = state.recipientName ?: state.bank?.title.orEmpty(),
        currency = "₽",
        fee = when (val validation = state.validation) {
            is AmountValidation.Valid -> validation.fee
            is AmountValidation.TooLittle -> validation.message.takeIf { validation.isVisible }
            is AmountValidation.TooMuch -> validation.message
            else -> null
        },
        commentError = null,
        buttons = listOf(
            StadiumButtonState.Stadium(state.bank?.title.orEmpty(), state.validation is AmountValidation.Validating),
            StadiumButtonState.Back
        )
    )
}
