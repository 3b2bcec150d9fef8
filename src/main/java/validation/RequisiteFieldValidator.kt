package validation

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.RequisiteFieldValidatorRegexEntity
import form.RequisiteFormField
import ru.yandex.mobile.gasstations.R

/** Checks a requisites field's value against the server's patterns for it. */
internal class RequisiteFieldValidator {

    sealed interface Result {
        object Valid : Result
        data class Invalid(val errorText: Text) : Result
    }

    /**
     * The first of [validators] that [value] does not wholly match gives its hint as the error. An empty value passes
     * where [allowEmpty] (a field not typed yet), and is refused as missing otherwise. An account number is matched
     * without the spaces that group its digits.
     */
    fun validate(
        field: RequisiteFormField,
        value: String,
        validators: List<RequisiteFieldValidatorRegexEntity>,
        allowEmpty: Boolean,
        isAccountNumber: Boolean
    ): Result {
        val text = if (isAccountNumber) value.filterNot(Char::isWhitespace) else value.trim()
        if (text.isEmpty()) {
            return if (allowEmpty) Result.Valid else Result.Invalid(Text.Resource(R.string.bank_sdk_transfer_requisite_required))
        }
        return validators.firstOrNull { !it.regex.matches(text) }?.let { Result.Invalid(Text.Constant(it.hint)) } ?: Result.Valid
    }
}
