package form

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.RequisiteFieldValidatorRegexEntity

/** A field of the requisites form (one of the person's or the organisation's fields). */
internal interface RequisiteFormField

/**
 * One field of the requisites form as typed: its [value], the server's patterns it is checked against while typed
 * ([inputValidators]) and once left ([focusLostValidators]), the error shown under it and its row in the list.
 */
internal data class RequisiteFieldState(
    val formField: RequisiteFormField,
    val position: Int,
    val inputValidators: List<RequisiteFieldValidatorRegexEntity>,
    val focusLostValidators: List<RequisiteFieldValidatorRegexEntity>,
    val value: String = "",
    val hasError: Boolean = false,
    val errorText: Text? = null,
    val helperText: Text? = null,
    val isFocused: Boolean = false,
)

/** The requisites form of one receiver type; the account, its bank's BIC and the payment's purpose are in both. */
internal sealed interface RequisiteForm {
    val accountNumber: RequisiteFieldState
    val bic: RequisiteFieldState
    val paymentPurpose: RequisiteFieldState

    /** The text fields, in the order they are shown. */
    val fields: List<RequisiteFieldState>

    fun findField(field: RequisiteFormField): RequisiteFieldState? = fields.firstOrNull { it.formField == field }

    data class Person(
        override val accountNumber: RequisiteFieldState,
        override val bic: RequisiteFieldState,
        val lastName: RequisiteFieldState,
        val firstName: RequisiteFieldState,
        val middleName: RequisiteFieldState,
        val noMiddleName: NoMiddleName,
        override val paymentPurpose: RequisiteFieldState,
    ) : RequisiteForm {
        override val fields get() = listOf(accountNumber, bic, lastName, firstName, middleName, paymentPurpose)

        /** "The receiver has no middle name", which lets the middle name stay empty. */
        data class NoMiddleName(val isChecked: Boolean = false)
    }

    data class Legal(
        override val accountNumber: RequisiteFieldState,
        override val bic: RequisiteFieldState,
        val inn: RequisiteFieldState,
        val beneficiaryName: RequisiteFieldState,
        val vat: Vat,
        override val paymentPurpose: RequisiteFieldState,
    ) : RequisiteForm {
        override val fields get() = listOf(accountNumber, bic, inn, beneficiaryName, paymentPurpose)

        /** Whether the payment includes VAT: not chosen yet (null), without or with it. */
        data class Vat(val isSelected: Boolean? = null, val hasError: Boolean = false)
    }
}
