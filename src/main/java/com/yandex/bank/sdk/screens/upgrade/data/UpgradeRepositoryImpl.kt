/*
 * Implements the upgrade repository on top of the network Api: each method wraps one Api call in
 * apiCall and maps the response DTO into domain entities inside the returned Result. Outgoing
 * forms go through toFormDto for submitting and for draft upload. The INN lookup sends trimmed
 * optional fields and converts the birthday from user format to server format. createApplication
 * does the reverse conversion, building UpgradeFormEntity, SecondDocumentType and WidgetEntity
 * values from the server response. Apart from the injected api, no state is kept between calls, so
 * the methods can be called in any order.
 */
package com.yandex.bank.sdk.screens.upgrade.data

import bindings.ViewBindings
import com.yandex.bank.core.common.utils.theme.ColorThemeUtils
import com.yandex.bank.core.utils.date.BankDateFormat
import com.yandex.bank.sdk.common.entities.ApplicationStatusEntity
import com.yandex.bank.sdk.network.Api
import com.yandex.bank.sdk.network.apiCall
import com.yandex.bank.sdk.network.dto.ApplicationStatusRequest
import com.yandex.bank.sdk.network.dto.simplifiedid.SimplifiedIdApplicationFormRequest
import com.yandex.bank.sdk.network.dto.simplifiedid.SimplifiedIdApplicationResponse.SecondDocument
import com.yandex.bank.sdk.network.dto.simplifiedid.SimplifiedIdInnRequest
import com.yandex.bank.sdk.screens.upgrade.domain.entities.UpgradeFormEntity
import com.yandex.bank.sdk.screens.upgrade.domain.entities.UpgradeFormEntity.SecondDocumentType
import com.yandex.bank.sdk.network.dto.simplifiedid.toFormDto
import com.yandex.bank.sdk.screens.upgrade.domain.entities.InnSearchState
import com.yandex.bank.sdk.screens.upgrade.domain.entities.SimplifiedIdApplication
import com.yandex.bank.sdk.screens.upgrade.domain.entities.UpgradeRepository
import com.yandex.bank.sdk.screens.upgrade.domain.entities.WidgetEntity
import dateformatting.formatDate
import dateformatting.parseDate
import com.yandex.bank.sdk.common.repositiories.applications.ApplicationStatusMapper
import textinput.StringFormatting

internal class UpgradeRepositoryImpl(
    private val api: Api
) : UpgradeRepository {

    /**
     * The idempotency token is handed to the Api separately from the request body, which carries
     * the application id and the converted form.
     */
    override suspend fun submitForm(
        idempotencyToken: String,
        applicationId: String,
        form: UpgradeFormEntity
    ): Result<Unit> = apiCall {
        val formDto = form.toFormDto()
        api.submitSimplifiedIdApplicationForm(
            SimplifiedIdApplicationFormRequest(applicationId, formDto),
            idempotencyToken
        )
    }

    /**
     * The mapper only runs on a successful result; a failed Result from apiCall passes through map
     * unchanged.
     */
    override suspend fun getSimplifiedIdApplicationStatus(
        applicationId: String
    ): Result<ApplicationStatusEntity> =
        apiCall { api.getSimplifiedIdStatusLong(ApplicationStatusRequest(applicationId)) }.map {
            ApplicationStatusMapper.toEntity(it)
        }

    /**
     * The birthday is parsed with the user date format and re-emitted in the server format. Text
     * that does not parse becomes null rather than being sent as typed. The passport number is run
     * through StringFormatting.clean before the blank check, so input that cleans to nothing is
     * sent as null.
     */
    override suspend fun getInnSuggest(form: UpgradeFormEntity): Result<InnSearchState.Found> {
        return apiCall {
            // Blank fields are sent as null
            api.getInn(
                SimplifiedIdInnRequest(
                    form.applicationId,
                    form.firstName.takeIf { it.isNotBlank() },
                    form.lastName.takeIf { it.isNotBlank() },
                    form.middleName.takeIf { it.isNotBlank() },
                    StringFormatting.clean(form.passportNumber, "").takeIf { it.isNotBlank() },
                    parseDate(form.birthday, BankDateFormat.SHORT_USER_DATE_ONLY)
                        ?.let { date -> formatDate(date, BankDateFormat.SHORT_SERVER_DATE_ONLY) }
                        ?.takeIf { it.isNotBlank() }
                )
            )
        }.map { result ->
            InnSearchState.Found(inn = ViewBindings.parseInn(result.inn))
        }
    }

    /**
     * A missing form in the response yields UpgradeFormEntity.EMPTY, while a missing widget list
     * stays null. A birthday that is absent or fails to parse in the server format becomes an
     * empty string in the form.
     */
    override suspend fun createApplication(): Result<SimplifiedIdApplication> =
        apiCall {
            api.createSimplifiedIdApplication()
        }.map { result ->
            SimplifiedIdApplication(
                applicationId = result.applicationId,
                agreement = result.agreement,
                form = result.form?.let {
                    UpgradeFormEntity(
                        firstName = it.firstName.orEmpty(),
                        lastName = it.lastName.orEmpty(),
                        middleName = it.middleName.orEmpty(),
                        passportNumber = it.passportNumber.orEmpty(),
                        birthday = it.birthday
                            ?.let { birthday -> parseDate(birthday, BankDateFormat.SHORT_SERVER_DATE_ONLY) }
                            ?.let { date -> formatDate(date, BankDateFormat.SHORT_USER_DATE_ONLY) }
                            .orEmpty(),
                        innOrSnils = it.innOrSnils.orEmpty(),
                        applicationId = result.applicationId,
                        secondDocumentType = result.secondDocuments.toSecondDocumentType()
                    )
                } ?: UpgradeFormEntity.EMPTY,
                widgets = result.widgets?.map { widget ->
                    val themeColors: WidgetEntity.ThemeColors? = widget.themes.run {
                        // Background and title text colors are required: if either resolves to
                        // null, the whole themeColors becomes null through return@run, and the
                        // widget is shown without a theme.
                        val background = ColorThemeUtils.resolveColor(
                            light?.background?.color,
                            dark?.background?.color
                        ) ?: return@run null

                        val titleTextColor = ColorThemeUtils.resolveColor(
                            light?.titleTextColor,
                            dark?.titleTextColor
                        ) ?: return@run null

                        // The remaining four colors are optional, and each may be null on its own
                        // without dropping the theme.
                        val descriptionTextColor = ColorThemeUtils.resolveColor(
                            light?.descriptionTextColor,
                            dark?.descriptionTextColor
                        )

                        val delimiterColor = ColorThemeUtils.resolveColor(
                            light?.delimiterColor,
                            dark?.delimiterColor
                        )

                        val buttonColor = ColorThemeUtils.resolveColor(
                            light?.buttonTheme?.background?.color,
                            dark?.buttonTheme?.background?.color
                        )

                        val buttonTextColor = ColorThemeUtils.resolveColor(
                            light?.buttonTheme?.textColor,
                            dark?.buttonTheme?.textColor
                        )

                        WidgetEntity.ThemeColors(
                            background = background,
                            titleTextColor = titleTextColor,
                            descriptionTextColor = descriptionTextColor,
                            delimiterColor = delimiterColor,
                            buttonColor = buttonColor,
                            buttonTextColor = buttonTextColor
                        )
                    }
                    // The widget's action becomes its link, and only the button's text is kept.
                    WidgetEntity(
                        title = widget.title,
                        description = widget.description,
                        link = widget.action,
                        button = widget.button?.text,
                        themeColors = themeColors
                    )
                }
            )
        }

    /**
     * Uses the same form conversion as submitForm, but sends no idempotency token and targets the
     * draft endpoint. The return type is inferred from apiCall.
     */
    override suspend fun uploadDraft(
        applicationId: String,
        form: UpgradeFormEntity
    ) = apiCall {
        api.setSimplifiedIdentificationDraftForm(SimplifiedIdApplicationFormRequest(
            applicationId = applicationId,
            form = form.toFormDto()
        ))
    }

    /**
     * The response list of second documents is reduced to one choice. A null or empty list, or one
     * containing both INN and SNILS, gives SNILS_OR_INN. A list containing INN without SNILS gives
     * INN. Everything else falls to SNILS, so [SNILS] gives SNILS, and so does a non-empty list
     * with neither INN nor SNILS.
     */
    private fun List<SecondDocument>?.toSecondDocumentType(): SecondDocumentType {
        return when {
            isNullOrEmpty() -> SecondDocumentType.SNILS_OR_INN
            contains(SecondDocument.INN) && contains(SecondDocument.SNILS) ->
                SecondDocumentType.SNILS_OR_INN
            contains(SecondDocument.INN) -> SecondDocumentType.INN
            else -> SecondDocumentType.SNILS
        }
    }

}
