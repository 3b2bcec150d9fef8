package formatting

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.version2.internal.screens.requisites.domain.entities.RequisiteLegalFormFieldEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.requisites.domain.entities.RequisitePersonFormFieldEntity
import form.RequisiteFormField

/** The text under a requisites field while it has no error. */
internal object FieldHelperTexts {

    /** The BIC's field names the bank [bankName] it was found to be; the other fields have none. */
    fun defaultHelperText(field: RequisiteFormField, bankName: String?): Text? = when (field) {
        RequisitePersonFormFieldEntity.BIC, RequisiteLegalFormFieldEntity.BIC -> bankName?.let(Text::Constant)
        else -> null
    }
}
