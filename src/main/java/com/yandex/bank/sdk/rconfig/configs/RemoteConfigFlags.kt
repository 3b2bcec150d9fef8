/*
 * Declares remote settings whose values are data objects, not plain switches. Each is a dataFlag
 * with a built-in default, and the data classes carry the Moshi names the config uses. Some
 * holders are objects created once. Others are classes that take a host or titles in their
 * constructor so the default can include them, and each instance builds its own flag under the
 * same key. The polling and shimmer classes read their numbers from a map and fall back key by
 * key, so their flag's default is an instance built from an empty map.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.dto.ThemedParameter
import com.yandex.bank.sdk.rconfig.ExperimentApplyType

// Remote settings with values of their own type, and those values.

internal object SavingsFlags {
    /**
     * Base path of the savings images. Each default below appends an image name directly to it, so
     * it must end with a slash.
     */
    private const val IMAGES = "https://avatars.acmefin.example/get-fintech/savings/"

    /**
     * Each of the four images is a ThemedParameter built from this base path plus its own name.
     */
    val accountImages = dataFlag(
        "bank_savings_account_images",
        SavingsAccountImages(
            saverClosing = ThemedParameter("${IMAGES}saver_closing"),
            spendingLock = ThemedParameter("${IMAGES}spending_lock"),
            spendingUnlock = ThemedParameter("${IMAGES}spending_unlock"),
            openingTimeout = ThemedParameter("${IMAGES}opening_timeout")
        )
    )
    /**
     * Three on/off savings settings, all off by default.
     */
    val first = commonFeatureFlag("bank_savings_first")
    val second = commonFeatureFlag("bank_savings_second")
    val third = commonFeatureFlag("bank_savings_third")
}

/**
 * Poll intervals and timeouts, in milliseconds; a key the config leaves out keeps its default.
 */
class PollingConfigsImpl(values: Map<String, Int>) {
    /**
     * Looked up in the map under the same name as its Json annotation; when the key is absent it
     * is 60_000 ms, which is one minute.
     */
    @field:Json(name = "registration_status_new_user_timeout_ms")
    val registrationStatusNewUserTimeoutMs: Int = values["registration_status_new_user_timeout_ms"] ?: 60_000

    /**
     * Same lookup; it falls back to 60_000 ms.
     */
    @field:Json(name = "registration_status_open_product_timeout_ms")
    val registrationStatusOpenProductTimeoutMs: Int = values["registration_status_open_product_timeout_ms"] ?: 60_000

    /**
     * Interval between checks, which falls back to 1_000 ms (one second).
     */
    @field:Json(name = "change_phone_appeal_handling_interval_ms")
    val changePhoneAppealHandlingIntervalMs: Int = values["change_phone_appeal_handling_interval_ms"] ?: 1_000

    /**
     * Timeout for the same checks, which falls back to 60_000 ms.
     */
    @field:Json(name = "change_phone_appeal_handling_timeout_ms")
    val changePhoneAppealHandlingTimeoutMs: Int = values["change_phone_appeal_handling_timeout_ms"] ?: 60_000
}

object PollingConfigsFlag {
    /**
     * The default is built from an empty map, so every field takes its fallback.
     */
    val flag = dataFlag("bank_polling_configs", PollingConfigsImpl(emptyMap()))
}

/**
 * How long loading shimmers show at least, in milliseconds.
 */
class ShimmersConfigImpl(values: Map<String, Int>) {
    /**
     * Falls back to 300 ms when the key is absent.
     */
    @field:Json(name = "min_duration_ms")
    val minDurationMs: Int = values["min_duration_ms"] ?: 300
}

object ShimmersConfigFlag {
    /**
     * An empty map, so the default minimum is 300 ms.
     */
    val flag = dataFlag("bank_shimmers_config", ShimmersConfigImpl(emptyMap()))
}

/**
 * Three paging sizes for the dashboard's transaction list.
 */
@JsonClass(generateAdapter = true)
data class DivKitTransactionsLimitFeature(
    @Json(name = "limit_next_transactions") val nextTransactionsLimit: Int,
    @Json(name = "limit_first_transactions") val firstTransactionsLimit: Int,
    @Json(name = "limit_pending_transactions") val pendingTransactionsLimit: Int
)

object DivKitTransactionsLimitFlag {
    /**
     * The defaults go in constructor order: 20 next, 20 first, 10 pending.
     */
    val flag = dataFlag("bank_divkit_transactions_limit", DivKitTransactionsLimitFeature(20, 20, 10))
}

@JsonClass(generateAdapter = true)
data class RotationConfiguration(@Json(name = "is_rotation_enabled") val isRotationEnabled: Boolean)

object RotationConfigurationFlag {
    /**
     * The only flag in this file applied with COLD_START instead of the default LATEST. Rotation
     * is off by default.
     */
    val flag = dataFlag("bank_rotation_configuration", RotationConfiguration(false), ExperimentApplyType.COLD_START)
}

/**
 * images may be null; the default is off and has no images.
 */
@JsonClass(generateAdapter = true)
internal data class KycOnlinePhotoConfig(
    @Json(name = "is_enabled") val isEnabled: Boolean,
    @Json(name = "images") val images: KycOnlinePhotoImagesConfig?
)

internal object KycOnlinePhotoFlag {
    /**
     * Defaults to off, with null images.
     */
    val flag = dataFlag("bank_kyc_online_photo", KycOnlinePhotoConfig(false, null))
}

object BankQrCategoriesFlag {
    /**
     * Defaults to off with an empty category list.
     */
    val flag = dataFlag("bank_qr_categories", BankQrCategoriesConfig(false, emptyList()))
}

object DeeplinkParamsFilterFlag {
    /**
     * The default filter holds an empty map.
     */
    val flag = dataFlag("bank_deeplink_params_filter", DeeplinkParamsFilterSchema(emptyMap()))
}

@JsonClass(generateAdapter = true)
data class WebCookieAuthorizationScheme(
    @Json(name = "is_enabled") val isEnabled: Boolean,
    @Json(name = "hosts") val hosts: List<String>
)

class WebCookieAuthorizationSchemeFlag(bankHost: String) {
    /**
     * The default is off, and its host list holds only bankHost.
     */
    val flag = dataFlag("bank_web_cookie_authorization_scheme", WebCookieAuthorizationScheme(false, listOf(bankHost)))
}

@JsonClass(generateAdapter = true)
data class WebCookieAuthorizationSpeedUp(
    @Json(name = "is_enabled") val isEnabled: Boolean,
    @Json(name = "warm_up_url") val warmUpUrl: String
)

class WebCookieAuthorizationSpeedUpFlag(bankHost: String) {
    /**
     * The default warm-up URL is bankHost itself.
     */
    val flag = dataFlag("bank_web_cookie_authorization_speed_up", WebCookieAuthorizationSpeedUp(false, bankHost))
}

class QrGenerationFeatureFlag(payHost: String) {
    /**
     * payHost is joined to qr with no separator, so it needs a trailing slash to form a path.
     */
    val flag = dataFlag("bank_qr_generation", QrGenerationFeatureData(false, "${payHost}qr"))
}

class BankMobileTabBarFlag(mainTitle: String, paymentTitle: String) {
    /**
     * The default tab bar has two items, home and pay, titled with the caller's strings.
     */
    val flag = dataFlag(
        "bank_mobile_tab_bar",
        BankMobileTabBarConfig(
            listOf(
                BankMobileTabBarConfig.TabBarItem("home", mainTitle, "home_icon"),
                BankMobileTabBarConfig.TabBarItem("pay", paymentTitle, "pay_icon")
            )
        )
    )
}

class BankCreditLimitDashboardFlag(bankHost: String) {
    /**
     * bankHost is joined to webview-sdk/credit-limit with no separator added.
     */
    val flag = dataFlag("bank_credit_limit_dashboard", BankCreditLimitDashboardConfig("${bankHost}webview-sdk/credit-limit"))
}
