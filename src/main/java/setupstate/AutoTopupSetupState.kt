package setupstate

import com.yandex.bank.feature.autotopup.internal.domain.entities.AutoTopupInputType
import com.yandex.bank.feature.autotopup.internal.domain.entities.AutoTopupSetupEntity
import com.yandex.bank.feature.autotopup.internal.domain.entities.findAmountInput
import entities.AutoTopupValidationResult
import com.yandex.bank.core.mvp.StateMapper
import paymentmethods.PaymentMethodEntity
import requests.ValidationRequestEntity

/** Something loaded from the server: loading, loaded, or failed for [cause]. */
internal sealed interface Loadable<out T> {
    object Loading : Loadable<Nothing>

    data class Data<T>(val data: T) : Loadable<T>

    data class Error(val cause: Any?) : Loadable<Nothing>

    fun dataOrNull(): T? = (this as? Data<T>)?.data
}

/** The server's check of the fields: they pass as [request], fail for [errors], or were not checked. */
internal sealed interface ValidationResult {
    data class Valid(val request: ValidationRequestEntity) : ValidationResult

    data class Invalid(val errors: List<AutoTopupValidationResult.Field>) : ValidationResult

    object NotRequired : ValidationResult
}

/**
 * The setup screen: the settings loaded, the type chosen ([selectedType], an index of its type settings) and the
 * typed amount and threshold of each type, as text.
 */
internal data class AutoTopupSetupState(
    val entityState: Loadable<AutoTopupSetupEntity> = Loadable.Loading,
    val selectedType: Int? = null,
    val amounts: List<String> = emptyList(),
    val thresholds: List<String> = emptyList(),
    val selectedPaymentMethod: PaymentMethodEntity? = null,
    val momentOfPayment: Boolean? = null,
    val bankId: String? = null,
    val validationErrors: AutoTopupValidationResult? = null,
    val isSaving: Boolean = false,
    val bottomSheetItem: Any? = null,
) {
    fun selectedAmount() = selectedType?.let { amounts.getOrNull(it) }?.toBigDecimalOrNull()

    fun selectedThreshold() = selectedType?.let { thresholds.getOrNull(it) }?.toBigDecimalOrNull()
}

/** A money field: its title, the typed text and the server's objection to it. */
internal data class AmountFieldViewState(val title: String?, val text: String, val error: String?)

internal data class AutoTopupSetupViewState(
    val isLoading: Boolean,
    val isError: Boolean,
    val title: String?,
    val typeTitle: String?,
    val amount: AmountFieldViewState?,
    val threshold: AmountFieldViewState?,
    val paymentMethod: String?,
    val saveButtonText: String?,
    val isSaving: Boolean,
)

/** Shows the selected type's fields; a field the type does not have is left out. */
internal class AutoTopupSetupViewStateMapper : StateMapper<AutoTopupSetupState, AutoTopupSetupViewState> {
    override fun mapToViewState(state: AutoTopupSetupState): AutoTopupSetupViewState {
        val entity = state.entityState.dataOrNull()
        val setting = state.selectedType?.let { entity?.typeSettings?.getOrNull(it) }
        fun field(type: AutoTopupInputType, texts: List<String>) =
            setting?.moneyFields?.takeIf { fields -> fields.any { it.type == type } }?.let {
                AmountFieldViewState(
                    setting.findAmountInput(type).title,
                    texts.getOrElse(state.selectedType!!) { "" },
                    state.validationErrors?.fields?.firstOrNull { it.type == type }?.message,
                )
            }
        return AutoTopupSetupViewState(
            isLoading = state.entityState is Loadable.Loading,
            isError = state.entityState is Loadable.Error,
            title = entity?.screenTitle,
            typeTitle = setting?.title,
            amount = field(AutoTopupInputType.AMOUNT, state.amounts),
            threshold = field(AutoTopupInputType.THRESHOLD, state.thresholds),
            paymentMethod = state.selectedPaymentMethod?.title,
            saveButtonText = entity?.saveButtonText,
            isSaving = state.isSaving,
        )
    }
}
