/*
 * Converts the top-up screen's domain state into what its views show. The balance and limits
 * resources decide loading and failure. The payment status picks the progress, the status message,
 * the button's text and its visibility. The requested bottom sheet picks the sheet view. The when
 * blocks have no else branch, so any new PaymentStatus or ReplenishBottomSheet subtype must be
 * given a case here.
 */
package replenishstate

import autotopup.AutoTopupOffer
import com.yandex.bank.core.common.domain.entities.WidgetEntity
import com.yandex.bank.core.utils.NumberFormatUtils
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.screens.replenish.data.PaymentRepository.PaymentStatus
import com.yandex.bank.widgets.common.CurrentPaymentMethodView
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.OperationProgressView
import com.yandex.bank.widgets.common.WidgetView
import com.yandex.bank.core.mvp.StateMapper
import java.math.BigDecimal
import paymentmethods.PaymentMethodEntity
import resource.Resource
import ru.yandex.mobile.gasstations.R
import suggesthint.SuggestsHint
import suggestmodel.SuggestPlaceholderItem

/** What the top-up screen shows: the amount and method before paying, then the payment's progress and its end. */
internal data class ReplenishViewState(
    val isLoading: Boolean,
    val errorState: ErrorView.State?,
    val amount: BigDecimal?,
    val amountOutOfBoundsError: Text?,
    val selectedPaymentMethod: CurrentPaymentMethodView.State?,
    val bottomSheetState: BottomSheetViewState?,
    val isStartScreen: Boolean,
    val isKeyboardVisible: Boolean,
    val isKeyboardEnabled: Boolean,
    val progressState: OperationProgressView.State,
    val isSuccess: Boolean,
    val isPending: Boolean,
    val isError: Boolean,
    val isTimeout: Boolean,
    val resultAmountText: CharSequence?,
    val statusMessageRes: Int?,
    val actionButtonText: Text?,
    val isActionButtonHidden: Boolean,
    val is3dsWebViewVisible: Boolean,
    val autoTopupOffer: AutoTopupOffer?,
    val autopayOffer: AutopayOffer? = null,
    val suggestItems: List<Any>?,
    val additionalSuggestItemState: CharSequence?,
    val onAdditionalSuggestItemModel: SuggestsHint.Action? = null,
    val isCVCvVisible: Boolean = false,
) {
    /** A server widget shown in place of the suggested amounts. */
    data class AutopayOffer(val stubViewState: WidgetView.State, val widgetEntity: WidgetEntity)
}

/** The sheet over the screen as it shows. */
internal sealed class BottomSheetViewState {
    /**
     * Shown for ReplenishBottomSheet.Processing, that is, while identification is under way.
     */
    object UpridInProgress : BottomSheetViewState()
    /**
     * The method list comes from the state, not from the sheet; selected is the method to mark.
     */
    data class PaymentMethods(val methods: List<PaymentMethodEntity>, val selected: PaymentMethodEntity?) : BottomSheetViewState()
    object TopUpInstruction : BottomSheetViewState()
    object SbpTopUpInstruction : BottomSheetViewState()
    object SbpEnableInstruction : BottomSheetViewState()
}

/**
 * Holds no state; each call builds the view state only from the state passed in.
 */
internal class ReplenishStateMapper : StateMapper<ReplenishState, ReplenishViewState> {

    private companion object {
        /**
         * The number of placeholder items the suggestion row shows while loading.
         */
        const val SUGGEST_PLACEHOLDERS = 3
    }

    /** An amount paid in, e.g. "+500 ₽". */
    fun formatAmount(amount: String): String = "+" + NumberFormatUtils.formatAmount(BigDecimal(amount)) + " ₽"

    /**
     * While loading, the suggestion row gets placeholders and the hint is hidden. Otherwise the
     * loaded suggestions show, and the hint shows only when it is not empty.
     */
    override fun mapToViewState(state: ReplenishState): ReplenishViewState {
        val status = state.paymentState
        // Only the balance and the limits count towards loading; user info and payment methods do
        // not. Loading also disables the keyboard and hides the action button.
        val loading = state.balance is Resource.Loading || state.limits is Resource.Loading
        // When both fail, the balance's error wins. Any failure shows the error view and hides the
        // start screen and the keyboard.
        val failure = (state.balance as? Resource.Error)?.throwable ?: (state.limits as? Resource.Error)?.throwable
        // A null status counts as Idle, so the start screen shows before any payment begins.
        val start = status == null || status == PaymentStatus.Idle
        // Non-null only after a successful payment; it supplies the result amount text and the
        // auto top-up offer.
        val success = status as? PaymentStatus.Success
        return ReplenishViewState(
            isLoading = loading,
            errorState = failure?.let { ErrorView.State(it) },
            amount = state.amount,
            amountOutOfBoundsError = state.minLimitMessage,
            selectedPaymentMethod = state.selectedPaymentMethod?.let { CurrentPaymentMethodView.State(Text.Constant(it.title)) },
            bottomSheetState = when (val sheet = state.bottomSheet) {
                // A PaymentMethods sheet marks its own selection when it has one, else the
                // screen's selected method; DialogOpened always marks the screen's method.
                null -> null
                is ReplenishBottomSheet.PaymentMethods -> BottomSheetViewState.PaymentMethods(state.paymentMethods, sheet.selected ?: state.selectedPaymentMethod)
                is ReplenishBottomSheet.DialogOpened -> BottomSheetViewState.PaymentMethods(state.paymentMethods, state.selectedPaymentMethod)
                // The objects match by equality without is; DialogOpened needs is because it is a
                // class, so every instance is distinct.
                ReplenishBottomSheet.TopUpInstruction -> BottomSheetViewState.TopUpInstruction
                ReplenishBottomSheet.SbpEnable -> BottomSheetViewState.SbpEnableInstruction
                // The Processing sheet maps to the identification-in-progress sheet.
                ReplenishBottomSheet.Processing -> BottomSheetViewState.UpridInProgress
            },
            isStartScreen = start && failure == null,
            isKeyboardVisible = start && failure == null,
            isKeyboardEnabled = !loading,
            progressState = when (status) {
                // Processing and a pending 3-D Secure check both show Loading; Success and
                // Completed show Progress; Failure shows an error with the default deposit error
                // text.
                PaymentStatus.Processing, is PaymentStatus.Needed3ds -> OperationProgressView.State.Loading
                is PaymentStatus.Success, PaymentStatus.Completed -> OperationProgressView.State.Progress
                is PaymentStatus.Failure -> OperationProgressView.State.Error(Text.Resource(R.string.bank_sdk_deposit_default_error))
                // Before any payment starts, the progress view is hidden.
                null, PaymentStatus.Idle -> OperationProgressView.State.Hidden
            },
            isSuccess = success != null,
            isPending = status == PaymentStatus.Completed,
            isError = status is PaymentStatus.Failure,
            isTimeout = false,
            resultAmountText = success?.let { formatAmount(it.replenishSuccessEntity.amount.toPlainString()) },
            statusMessageRes = when (status) {
                // Processing and 3-D Secure share the processing description.
                PaymentStatus.Processing, is PaymentStatus.Needed3ds -> R.string.bank_sdk_deposit_deposit_processing_loading_description
                is PaymentStatus.Success -> R.string.bank_sdk_deposit_deposit_processing_success_title
                // Completed is the accepted-but-not-final case: it sets isPending, and isSuccess
                // stays false.
                PaymentStatus.Completed -> R.string.bank_sdk_deposit_deposit_processing_pending_title
                is PaymentStatus.Failure -> R.string.bank_sdk_deposit_default_error
                // No status message is shown before a payment starts.
                null, PaymentStatus.Idle -> null
            },
            actionButtonText = when (status) {
                // Before paying, the button starts the deposit; afterwards it reads done, the
                // pending action or retry.
                null, PaymentStatus.Idle -> Text.Resource(R.string.bank_sdk_deposit_action)
                is PaymentStatus.Success -> Text.Resource(R.string.bank_sdk_deposit_done)
                PaymentStatus.Completed -> Text.Resource(R.string.bank_sdk_deposit_deposit_processing_pending_action_title)
                is PaymentStatus.Failure -> Text.Resource(R.string.bank_sdk_deposit_retry)
                // No text while a payment is in flight; the button is hidden then as well.
                PaymentStatus.Processing, is PaymentStatus.Needed3ds -> null
            },
            isActionButtonHidden = status == PaymentStatus.Processing || status is PaymentStatus.Needed3ds || loading,
            is3dsWebViewVisible = status is PaymentStatus.Needed3ds,
            autoTopupOffer = success?.replenishSuccessEntity?.autoTopupOffer,
            // Placeholders stand for the suggested amounts while they load.
            suggestItems = if (loading) List(SUGGEST_PLACEHOLDERS) { SuggestPlaceholderItem } else state.suggests.suggests,
            additionalSuggestItemState = state.suggests.hint.takeIf { it.isNotEmpty() && !loading },
        )
    }
}
