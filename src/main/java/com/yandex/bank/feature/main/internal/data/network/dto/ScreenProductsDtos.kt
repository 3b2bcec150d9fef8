/*
 * Models the products screen call with Moshi-generated adapters. The request carries the device
 * and NFC info. The reply carries the products, the screen's div items and optional extras.
 * Defaults let the server omit most reply fields. Only non-null fields without a default are
 * required: products, and each product's id, title, collapsed_title and subtitle. Fields marked
 * RawJsonString stay JSON strings for later div parsing, and theme-dependent values come as
 * Themes.
 */
package com.yandex.bank.feature.main.internal.data.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.adapters.RawJsonString
import com.yandex.bank.core.common.data.network.dto.Themes

/** What the products screen is asked with: the device and its NFC. */
@JsonClass(generateAdapter = true)
internal data class ScreenProductsRequest(
    @Json(name = "device_info") val deviceInfo: DeviceInfoDto,
    @Json(name = "nfc_info") val nfcInfo: NfcInfoDto,
)

/**
 * Each screen size is sent under screen_width and screen_height as a pair of dp and px values.
 */
@JsonClass(generateAdapter = true)
internal data class DeviceInfoDto(
    @Json(name = "device_model") val deviceModel: String,
    @Json(name = "screen_width") val screenWidthDp: ScreenResolution,
    @Json(name = "screen_height") val screenHeightDp: ScreenResolution,
    @Json(name = "os_name") val osName: String,
    @Json(name = "app_version") val appVersion: String,
    @Json(name = "app_installation_id") val appInstallationId: String,
)

/**
 * Both numbers describe the same length, one in dp and one in pixels.
 */
@JsonClass(generateAdapter = true)
internal data class ScreenResolution(
    @Json(name = "dp") val dpValue: Int,
    @Json(name = "px") val pixelValue: Int,
)

/**
 * Three separate flags: a device may have NFC but keep it off, or lack HCE support.
 */
@JsonClass(generateAdapter = true)
internal data class NfcInfoDto(
    @Json(name = "has_nfc_feature") val hasNfcFeature: Boolean,
    @Json(name = "is_nfc_enabled") val isNfcEnabled: Boolean,
    @Json(name = "is_hce_supported") val isHceSupported: Boolean,
)

/** The products screen: the user's products on top, the screen's div items below them. */
@JsonClass(generateAdapter = true)
internal data class ScreenProductsResponse(
    @Json(name = "products") val products: List<ProductDto>,
    @Json(name = "screen_items") val screenItems: List<ScreenItemDto> = emptyList(),
    @RawJsonString @Json(name = "common_div_data") val commonDivData: String? = null,
    @Json(name = "offers_request_id") val offersRequestId: String? = null,
    @Json(name = "full_screens") val fullScreens: List<FullScreenDto>? = null,
    @Json(name = "tooltips") val tooltips: List<ProductTooltipDto>? = null,
    @Json(name = "onboardings") val onboardings: List<ProductOnboardingDto>? = null,
)

/** One product (an account) with how its card on the screen looks. */
@JsonClass(generateAdapter = true)
internal data class ProductDto(
    @Json(name = "id") val id: String,
    @Json(name = "action") val action: String? = null,
    @Json(name = "icon") val icon: Themes<String>? = null,
    @Json(name = "title") val title: String,
    @Json(name = "collapsed_title") val collapsedTitle: String,
    @Json(name = "title_color") val titleColor: Themes<String>? = null,
    @Json(name = "subtitle") val subtitle: String,
    @Json(name = "subtitle_color") val subtitleColor: Themes<String>? = null,
    @Json(name = "background") val background: ProductBackgroundDto = ProductBackgroundDto(),
    @Json(name = "spoiler_param") val spoilerParam: SpoilerParamDto = SpoilerParamDto(),
    @Json(name = "is_collapsed") val isCollapsed: Boolean = false,
    @Json(name = "bank_card") val bankCard: ProductBankCardDto = ProductBankCardDto(),
    @Json(name = "agreement_id") val agreementId: String? = null,
    @Json(name = "button") val button: ProductButtonDto? = null,
    @Json(name = "collapsed_subtitle") val collapsedSubtitle: String? = null,
    @Json(name = "image") val image: Themes<String>? = null,
)

/**
 * A missing background gives this class's default, so color is then null.
 */
@JsonClass(generateAdapter = true)
internal data class ProductBackgroundDto(@Json(name = "color") val color: Themes<String>? = null)

/**
 * A missing spoiler_param likewise leaves particleColor null.
 */
@JsonClass(generateAdapter = true)
internal data class SpoilerParamDto(@Json(name = "particle_color") val particleColor: Themes<String>? = null)

/**
 * visible defaults to false, so a product without bank_card shows no card.
 */
@JsonClass(generateAdapter = true)
internal data class ProductBankCardDto(@Json(name = "visible") val visible: Boolean = false)

/**
 * Every field may be missing and then stays null.
 */
@JsonClass(generateAdapter = true)
internal data class ProductButtonDto(
    @Json(name = "action") val action: String? = null,
    @Json(name = "text") val text: String? = null,
    @Json(name = "text_color") val textColor: Themes<String>? = null,
    @Json(name = "background") val background: Themes<String>? = null,
)

/**
 * item_type may be missing and then stays null.
 */
@JsonClass(generateAdapter = true)
internal data class ScreenItemDto(
    @RawJsonString @Json(name = "divkit_data") val divkitData: String,
    @Json(name = "item_type") val itemType: String? = null,
)

/**
 * action may be missing and then stays null.
 */
@JsonClass(generateAdapter = true)
internal data class FullScreenDto(@Json(name = "id") val id: String, @Json(name = "action") val action: String? = null)

/**
 * A missing tooltip_type becomes UNKNOWN.
 */
@JsonClass(generateAdapter = true)
internal data class ProductTooltipDto(
    @Json(name = "text") val text: String,
    @Json(name = "tooltip_type") val tooltipType: ProductTooltipTypeDto = ProductTooltipTypeDto.UNKNOWN,
)

/**
 * A missing onboarding_type becomes UNKNOWN.
 */
@JsonClass(generateAdapter = true)
internal data class ProductOnboardingDto(
    @RawJsonString @Json(name = "divkit_data") val divkitData: String,
    @Json(name = "onboarding_type") val onboardingType: ProductOnboardingTypeDto = ProductOnboardingTypeDto.UNKNOWN,
)

/**
 * UNKNOWN has no counterpart in the domain's ProductTooltipType, which holds only QR_PAYMENT.
 */
internal enum class ProductTooltipTypeDto { QR_PAYMENT, UNKNOWN }

/**
 * Likewise, the domain's ProductOnboardingType holds only QR_PAYMENT.
 */
internal enum class ProductOnboardingTypeDto { QR_PAYMENT, UNKNOWN }
