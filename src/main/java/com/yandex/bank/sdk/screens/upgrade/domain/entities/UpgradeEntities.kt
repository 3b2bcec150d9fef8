package com.yandex.bank.sdk.screens.upgrade.domain.entities

import android.text.InputType
import androidx.annotation.StringRes
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.sdk.common.entities.ApplicationStatusEntity
import kotlinx.coroutines.flow.MutableStateFlow
import ru.yandex.mobile.gasstations.R

/** A field of the simplified identification form, in the order the form shows them. */
enum class SimpleIdFormFieldEntity(@StringRes val title: Int, val inputType: Int = InputType.TYPE_CLASS_TEXT) {
    LAST_NAME(R.string.bank_sdk_uprid_form_last_name),
    FIRST_NAME(R.string.bank_sdk_uprid_form_first_name),
    MIDDLE_NAME(R.string.bank_sdk_uprid_form_middle_name),
    BIRTHDAY(R.string.bank_sdk_uprid_form_birthday),
    PASSPORT_NUMBER(R.string.bank_sdk_uprid_form_passport_number, InputType.TYPE_CLASS_NUMBER),
    INN_OR_SNILS(R.string.bank_sdk_uprid_form_inn_or_snils, InputType.TYPE_CLASS_NUMBER);

    companion object {
        val sorted: List<SimpleIdFormFieldEntity> = values().toList()
    }
}

/** The form's data as the user gives it: the birthday as the user writes dates. */
data class UpgradeFormEntity(
    val firstName: String,
    val lastName: String,
    val middleName: String,
    val passportNumber: String,
    val birthday: String,
    val innOrSnils: String,
    val applicationId: String,
    val secondDocumentType: SecondDocumentType
) {
    /** Which second document the bank takes: either, or only one of them. */
    enum class SecondDocumentType { SNILS_OR_INN, SNILS, INN }

    fun valueOf(field: SimpleIdFormFieldEntity): String = when (field) {
        SimpleIdFormFieldEntity.FIRST_NAME -> firstName
        SimpleIdFormFieldEntity.LAST_NAME -> lastName
        SimpleIdFormFieldEntity.MIDDLE_NAME -> middleName
        SimpleIdFormFieldEntity.BIRTHDAY -> birthday
        SimpleIdFormFieldEntity.PASSPORT_NUMBER -> passportNumber
        SimpleIdFormFieldEntity.INN_OR_SNILS -> innOrSnils
    }

    fun with(field: SimpleIdFormFieldEntity, value: String): UpgradeFormEntity = when (field) {
        SimpleIdFormFieldEntity.FIRST_NAME -> copy(firstName = value)
        SimpleIdFormFieldEntity.LAST_NAME -> copy(lastName = value)
        SimpleIdFormFieldEntity.MIDDLE_NAME -> copy(middleName = value)
        SimpleIdFormFieldEntity.BIRTHDAY -> copy(birthday = value)
        SimpleIdFormFieldEntity.PASSPORT_NUMBER -> copy(passportNumber = value)
        SimpleIdFormFieldEntity.INN_OR_SNILS -> copy(innOrSnils = value)
    }

    companion object {
        val EMPTY = UpgradeFormEntity("", "", "", "", "", "", "", SecondDocumentType.SNILS_OR_INN)
    }
}

/** The form the upgrade's screens fill together. */
class FormHolder {
    val state = MutableStateFlow(UpgradeFormEntity.EMPTY)
}

/** An application for simplified identification: its form as far as it is filled, the agreement and the widgets to show. */
data class SimplifiedIdApplication(
    val applicationId: String,
    val agreement: String?,
    val form: UpgradeFormEntity,
    val widgets: List<WidgetEntity>?
)

/** A server's widget on the form; [link] is its action. */
data class WidgetEntity(
    val title: String,
    val description: String?,
    val link: String?,
    val button: String?,
    val themeColors: ThemeColors?
) {
    data class ThemeColors(
        val background: ColorModel,
        val titleTextColor: ColorModel,
        val descriptionTextColor: ColorModel?,
        val delimiterColor: ColorModel?,
        val buttonColor: ColorModel?,
        val buttonTextColor: ColorModel?
    )
}

/** The search of the user's taxpayer number from the form. */
sealed interface InnSearchState {
    object Searching : InnSearchState
    object NotFound : InnSearchState
    object CantFind : InnSearchState
    data class Found(val inn: List<String>) : InnSearchState {
        val inns get() = inn
    }
}

/** The bank's simplified identification. */
internal interface UpgradeRepository {
    suspend fun submitForm(idempotencyToken: String, applicationId: String, form: UpgradeFormEntity): Result<Unit>
    suspend fun getSimplifiedIdApplicationStatus(applicationId: String): Result<ApplicationStatusEntity>
    suspend fun getInnSuggest(form: UpgradeFormEntity): Result<InnSearchState.Found>
    suspend fun createApplication(): Result<SimplifiedIdApplication>
    suspend fun uploadDraft(applicationId: String, form: UpgradeFormEntity): Result<Unit>
}
