/*
 * Holds the simplified identification requests and answers, and maps the user's form entity to the
 * server form. toFormDto strips whitespace and reformats the birthday. The same
 * SimplifiedIdFormDto goes into both the draft and the submit requests and also appears inside
 * SimplifiedIdApplicationResponse. The answer's widgets carry light and dark themes whose colors
 * are strings.
 */
package com.yandex.bank.sdk.network.dto.simplifiedid

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.utils.date.BankDateFormat
import com.yandex.bank.sdk.screens.upgrade.domain.entities.UpgradeFormEntity
import dateformatting.formatDate
import dateformatting.parseDate

/** The simplified identification form as the server takes it: the birthday as the server writes dates. */
@JsonClass(generateAdapter = true)
internal data class SimplifiedIdFormDto(
    @Json(name = "first_name") val firstName: String?,
    @Json(name = "last_name") val lastName: String?,
    @Json(name = "middle_name") val middleName: String?,
    @Json(name = "passport_number") val passportNumber: String?,
    @Json(name = "birthday") val birthday: String?,
    @Json(name = "inn_or_snils") val innOrSnils: String?
)

/**
 * Arguments are passed by position, in the constructor's order. Example: the passport "12 34
 * 567890" becomes "1234567890", and a birthday that parseDate cannot read in the short user format
 * is sent as null.
 */
internal fun UpgradeFormEntity.toFormDto() = SimplifiedIdFormDto(
    firstName, lastName, middleName, passportNumber.filterNot(Char::isWhitespace),
    parseDate(birthday, BankDateFormat.SHORT_USER_DATE_ONLY)?.let { formatDate(it, BankDateFormat.SHORT_SERVER_DATE_ONLY) },
    innOrSnils.filterNot(Char::isWhitespace)
)

/**
 * The same request type serves both save_draft and submit.
 */
@JsonClass(generateAdapter = true)
internal data class SimplifiedIdApplicationFormRequest(
    @Json(name = "application_id") val applicationId: String,
    @Json(name = "form") val form: SimplifiedIdFormDto
)

/**
 * The INN lookup sends the person's fields loose rather than as a SimplifiedIdFormDto, and nothing
 * here strips whitespace or reformats the birthday.
 */
@JsonClass(generateAdapter = true)
internal data class SimplifiedIdInnRequest(
    @Json(name = "application_id") val applicationId: String,
    @Json(name = "first_name") val firstName: String?,
    @Json(name = "last_name") val lastName: String?,
    @Json(name = "middle_name") val middleName: String?,
    @Json(name = "passport_number") val passportNumber: String?,
    @Json(name = "birthday") val birthday: String?
)

/**
 * inn is null when the key is missing or null.
 */
@JsonClass(generateAdapter = true)
internal data class SimplifiedIdInnResponse(@Json(name = "inn") val inn: String?)

/**
 * Only status is required; the texts and the link fall back to null.
 */
@JsonClass(generateAdapter = true)
internal data class SimplifiedIdStatusResponse(
    @Json(name = "status") val status: String,
    @Json(name = "title") val title: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "support_url") val supportUrl: String? = null
)

/**
 * Only application_id is required; form has the same SimplifiedIdFormDto shape the requests send.
 */
@JsonClass(generateAdapter = true)
internal data class SimplifiedIdApplicationResponse(
    @Json(name = "application_id") val applicationId: String,
    @Json(name = "agreement") val agreement: String? = null,
    @Json(name = "form") val form: SimplifiedIdFormDto? = null,
    @Json(name = "second_documents") val secondDocuments: List<SecondDocument>? = null,
    @Json(name = "widgets") val widgets: List<Widget>? = null
) {
    // The enum names the second documents; a name other than INN or SNILS fails parsing.
    enum class SecondDocument { INN, SNILS }

    // A missing themes key gives both themes as null, so readers must handle having no theme.
    @JsonClass(generateAdapter = true)
    data class Widget(
        @Json(name = "title") val title: String,
        @Json(name = "description") val description: String? = null,
        @Json(name = "action") val action: String? = null,
        @Json(name = "button") val button: Button? = null,
        @Json(name = "themes") val themes: Themes = Themes(null, null)
    )

    @JsonClass(generateAdapter = true)
    data class Button(@Json(name = "text") val text: String)

    @JsonClass(generateAdapter = true)
    data class Themes(@Json(name = "light") val light: Theme?, @Json(name = "dark") val dark: Theme?)

    // Every part of a theme is optional, and colors arrive as strings.
    @JsonClass(generateAdapter = true)
    data class Theme(
        @Json(name = "background") val background: Background? = null,
        @Json(name = "title_text_color") val titleTextColor: String? = null,
        @Json(name = "description_text_color") val descriptionTextColor: String? = null,
        @Json(name = "delimiter_color") val delimiterColor: String? = null,
        @Json(name = "button_theme") val buttonTheme: ButtonTheme? = null
    )

    @JsonClass(generateAdapter = true)
    data class Background(@Json(name = "color") val color: String?)

    @JsonClass(generateAdapter = true)
    data class ButtonTheme(@Json(name = "background") val background: Background?, @Json(name = "text_color") val textColor: String?)
}
