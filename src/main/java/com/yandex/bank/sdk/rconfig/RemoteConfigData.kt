/*
 * Gives the JSON shape of each remote setting's value. Every class here uses generated adapters,
 * so a non-null field without a default must be present and non-null, or parsing fails. Only three
 * fields have defaults: tax_service_url and the two validation switches. MenuSettingsConfig also
 * builds its settings entry locally from resources.
 */
package com.yandex.bank.sdk.rconfig

import android.content.Context
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ru.yandex.mobile.gasstations.R

// The values of the settings that RemoteConfig declares itself (see its Defaults).

@JsonClass(generateAdapter = true)
data class PinConfig(
    @Json(name = "fingerprint_enabled") val fingerprintEnabled: Boolean,
    @Json(name = "pinttl") val pinttl: Int
)

/**
 * All four fields are required, including the urls when is_enabled is false.
 */
@JsonClass(generateAdapter = true)
data class StartLandingConfig(
    @Json(name = "is_enabled") val isEnabled: Boolean,
    @Json(name = "url") val url: String,
    @Json(name = "activate_url") val activateUrl: String,
    @Json(name = "close_url") val closeUrl: String
)

@JsonClass(generateAdapter = true)
data class BankSupportConfig(@Json(name = "webview_hint_url") val webviewHintUrl: String)

@JsonClass(generateAdapter = true)
data class BankDigitalCardConfig(@Json(name = "hide_cvv") val hideCvv: Boolean)

@JsonClass(generateAdapter = true)
data class BankPaymentServiceToken(@Json(name = "token") val token: String)

/**
 * Two independent switches, both required.
 */
@JsonClass(generateAdapter = true)
data class BankTransferFeatureConfig(
    @Json(name = "transfer_catalog_enabled") val transferCatalogEnabled: Boolean,
    @Json(name = "template_icons_enabled") val templateIconsEnabled: Boolean
)

@JsonClass(generateAdapter = true)
data class BankXPayTokenTitleConfig(@Json(name = "title") val title: String)

/**
 * Eleven urls are required; only tax_service_url falls back to a fixed address when its key is
 * missing.
 */
@JsonClass(generateAdapter = true)
data class BankCommonUrlsImpl(
    @Json(name = "card_limits") val cardLimits: String,
    @Json(name = "card_rates") val cardRates: String,
    @Json(name = "service_faq") val serviceFAQ: String,
    @Json(name = "service_license") val serviceLicense: String,
    @Json(name = "service_rules") val serviceRules: String,
    @Json(name = "open_account_documents") val openAccountDocuments: String,
    @Json(name = "mir_pay_manual") val mirPayManual: String,
    @Json(name = "bank_limits_host") val bankLimitsHost: String,
    @Json(name = "card_statements_page_faq") val cardStatementsPageFaq: String,
    @Json(name = "card_statements_page_faq_url") val cardStatementsPageFaqUrl: String,
    @Json(name = "bank_application_url") val bankApplicationUrl: String,
    @Json(name = "tax_service_url") val taxServiceUrl: String = "https://service.nalog.ru/inn.do"
)

/**
 * Rules for the simplified identification form: name patterns, the passport number pattern, the
 * age bounds, and the characters that may separate name parts.
 */
@JsonClass(generateAdapter = true)
data class SimpleIdValidation(
    @Json(name = "first_name_regex") val nameRegex: String,
    @Json(name = "last_name_regex") val lastnameRegex: String,
    @Json(name = "middle_name_regex") val middleNameRegex: String,
    @Json(name = "passport_number_regex") val passportNumberRegex: String,
    @Json(name = "min_age") val minAge: Int,
    @Json(name = "max_age") val maxAge: Int,
    @Json(name = "inn_enabled") val innEnabled: Boolean,
    @Json(name = "snils_enabled") val snilsEnabled: Boolean,
    @Json(name = "allowed_separators") val preCapitalizedDelimiters: String,
    @Json(name = "validation_enabled") val validationEnabled: Boolean = true,
    @Json(name = "autocorrect_enabled") val autocorrectEnabled: Boolean = true
)

@JsonClass(generateAdapter = true)
data class TitleLabelOnDashboard(@Json(name = "title") val title: String)

/**
 * A single switch, which is required.
 */
@JsonClass(generateAdapter = true)
data class InnSuggests(@Json(name = "is_enabled") val isEnabled: Boolean)

/**
 * An empty items list parses fine, but a missing one fails.
 */
@JsonClass(generateAdapter = true)
data class MenuAboutConfig(@Json(name = "items") val items: List<AboutItem>) {
    // Each item needs both an action and a title.
    @JsonClass(generateAdapter = true)
    data class AboutItem(@Json(name = "action") val action: String, @Json(name = "title") val title: String)
}

@JsonClass(generateAdapter = true)
data class MainScreen(@Json(name = "is_bank_app") val isBankApp: Boolean)

/**
 * Two required counts; nothing here checks that min_count is at most max_count.
 */
@JsonClass(generateAdapter = true)
data class CardPromo(@Json(name = "min_count") val minCount: Int, @Json(name = "max_count") val maxCount: Int)

@JsonClass(generateAdapter = true)
data class ProCredit(@Json(name = "url") val url: String)

@JsonClass(generateAdapter = true)
data class EsiaUpgrade(@Json(name = "url") val url: String)

/**
 * Both the switch and the url are required.
 */
@JsonClass(generateAdapter = true)
data class CardLanding(@Json(name = "is_enabled") val isEnabled: Boolean, @Json(name = "url") val url: String)

@JsonClass(generateAdapter = true)
data class DashboardWalletIcon(@Json(name = "url") val url: String)

/**
 * Holds the remote items; createMenuItem builds a local item of the same shape.
 */
@JsonClass(generateAdapter = true)
data class MenuSettingsConfig(@Json(name = "items") val items: List<MenuItem>) {
    /**
     * All three strings are required; createMenuItem shows that action can be an SDK deeplink and
     * image an image address.
     */
    @JsonClass(generateAdapter = true)
    data class MenuItem(
        @Json(name = "action") val action: String,
        @Json(name = "image") val image: String,
        @Json(name = "title") val title: String
    )

    /**
     * Builds the entry from fixed action and image strings plus the localized settings title, so
     * it needs a Context that can read the app's resources.
     */
    companion object {
        /**
         * The settings screen's own entry.
         */
        fun createMenuItem(context: Context) = MenuItem(
            "banksdk://settings.action/show_settings",
            "https://avatars.acmefin.example/get-fintech/6146621/Settings_v2",
            context.getString(R.string.bank_sdk_dashboard_menu_settings)
        )
    }
}

/**
 * Each channel needs an id, a title and an integer importance, all of them required.
 */
@JsonClass(generateAdapter = true)
data class NotificationChannels(@Json(name = "channels") val channels: List<BankNotificationChannel>) {
    @JsonClass(generateAdapter = true)
    data class BankNotificationChannel(
        @Json(name = "id") val id: String,
        @Json(name = "title") val title: String,
        @Json(name = "importance") val importance: Int
    )
}

/**
 * The app id is required even when the feature is off.
 */
@JsonClass(generateAdapter = true)
data class MirPayFeature(@Json(name = "app_id") val appId: String, @Json(name = "is_enabled") val isEnabled: Boolean)

/**
 * Maps string keys to deeplink strings; an empty object gives an empty map.
 */
@JsonClass(generateAdapter = true)
data class BankWebPostMessagesDeeplinks(@Json(name = "deeplinks") val deeplinks: Map<String, String>)
