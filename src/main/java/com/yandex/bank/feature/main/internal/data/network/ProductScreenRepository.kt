/*
 * Fetches the products screen and turns its response into domain entities. The one public suspend
 * method builds a request from device info and three NFC capability flags, and sends it through
 * the API inside runRequest. On success, toResult maps the response DTO into a
 * ProductScreenItemsResult; a failed request comes back as the same failure, unmapped. Products,
 * full screens and tooltips map one-for-one, while div payloads for screen items and onboardings
 * go through BankDivParser, and any that fail to parse are logged and dropped. The class keeps no
 * mutable state, so calls do not affect each other.
 */
package com.yandex.bank.feature.main.internal.data.network

import logging.Logger
import com.yandex.bank.core.common.data.network.dto.toThemedImageUrlEntity
import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.core.common.utils.theme.ColorThemeUtils
import com.yandex.bank.core.common.utils.theme.ColorThemeUtils.toColorModel
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.core.utils.dto.toResult
import com.yandex.bank.core.utils.ext.executeRequest as runRequest
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.banners.api.FullScreenEntity
import com.yandex.bank.feature.divkit.api.domain.BankDivParser
import com.yandex.bank.feature.main.internal.data.network.dto.NfcInfoDto
import com.yandex.bank.feature.main.internal.data.network.dto.ScreenProductsRequest
import com.yandex.bank.feature.main.internal.domain.DeviceInfoDtoProvider
import com.yandex.bank.feature.main.internal.domain.entities.ProductOnboardingType
import com.yandex.bank.feature.main.internal.domain.entities.ProductTooltipType
import com.yandex.bank.feature.main.internal.data.network.dto.ProductOnboardingTypeDto
import com.yandex.bank.feature.main.internal.data.network.dto.ProductTooltipTypeDto
import nfc.NfcInfo
import products.ProductButtonEntity
import products.ProductItemEntity
import products.ProductOnboardingEntity
import products.ProductScreenItemEntity
import products.ProductScreenItemsResult
import products.ProductTooltipEntity
import images.ImageModel
import ru.yandex.mobile.gasstations.R

/**
 * The NFC info and device info provider are queried on every call rather than read once at
 * construction.
 */
internal class ProductScreenRepository(
    private val api: MainScreenApi,
    private val deviceInfoDtoProvider: DeviceInfoDtoProvider,
    private val mainScreenNfcInfo: NfcInfo
) {
    /**
     * Produces a Result; a failure caught by runRequest goes straight out through the fold's
     * onFailure branch, while a successful response is still converted by toResult.
     */
    suspend fun getProductScreenItems(): Result<ProductScreenItemsResult> =
        runRequest {
            val deviceInfo = deviceInfoDtoProvider.getDeviceInfoDto()
            // Each of the three flags is read at call time, so a user switching NFC off between
            // two calls changes the next request.
            val nfcInfo = NfcInfoDto(
                hasNfcFeature = mainScreenNfcInfo.hasNfcFeature(),
                isNfcEnabled = mainScreenNfcInfo.isNfcEnabled(),
                isHceSupported = mainScreenNfcInfo.isHceSupported()
            )
            // Device info and NFC info are sent together in one request body; the response mapping
            // below does not use them.
            api.screenProducts(ScreenProductsRequest(deviceInfo, nfcInfo))
        }.fold(
            onSuccess = { response ->
                response.toResult { dto ->
                    ProductScreenItemsResult(
                        products = dto.products.map { product ->
                            ProductItemEntity(
                                id = product.id,
                                action = product.action,
                                icon = product.icon.toThemedImageUrlEntity(null).toImageModel { ImageModel.Url(it) },
                                title = Text.constant(product.title),
                                collapsedTitle = Text.constant(product.collapsedTitle),
                                titleColor = ColorThemeUtils.parseColor(
                                    colorDto = product.titleColor,
                                    defaultColor = ColorModel.Attr(R.attr.bankColor_fill_default_800)
                                ) { product.id },
                                subtitle = Text.constant(product.subtitle),
                                subtitleColor = ColorThemeUtils.parseColor(
                                    colorDto = product.subtitleColor,
                                    defaultColor = ColorModel.Attr(R.attr.bankColor_fill_default_800)
                                ) { product.id },
                                backgroundColor = ColorThemeUtils.parseColor(
                                    colorDto = product.background.color,
                                    defaultColor = ColorModel.Attr(R.attr.bankColor_background_primary)
                                ) { product.id },
                                spoilerColor = ColorThemeUtils.parseColor(
                                    colorDto = product.spoilerParam.particleColor,
                                    defaultColor = ColorModel.Attr(R.attr.bankColor_fill_default_300)
                                ) { product.id },
                                isCollapsed = product.isCollapsed,
                                isVisible = product.bankCard.visible,
                                agreementId = product.agreementId,
                                button = product.button?.run {
                                    // run makes the button DTO the receiver, so action, text,
                                    // textColor and background here are the button's own fields.
                                    // Missing text or colors stay null instead of falling back to
                                    // theme attributes, unlike the product colors above.
                                    ProductButtonEntity(
                                        action = action,
                                        text = text?.let { Text.constant(it) },
                                        textColor = textColor?.toColorModel(),
                                        backgroundColor = background?.toColorModel()
                                    )
                                },
                                collapsedSubtitle = product.collapsedSubtitle?.let { Text.constant(it) },
                                image = product.image
                                    .toThemedImageUrlEntity(null)
                                    .toImageModel { ImageModel.Url(it) }
                            )
                        },
                        screenItems = dto.screenItems.mapNotNull {
                            // A fresh parser is built for each item with the response's shared
                            // commonDivData. A parse failure is logged and mapNotNull drops the
                            // item, so screenItems can be shorter than the DTO list: three items
                            // with one bad payload give two.
                            BankDivParser(dto.commonDivData)
                                .parse(it.divkitData)
                                .onFailure { throwable ->
                                    Logger.error("Can't parse products screen item", throwable)
                                }.getOrNull()?.let { parseResult ->
                                    ProductScreenItemEntity(
                                        data = parseResult,
                                        itemType = it.itemType
                                    )
                                }
                        },
                        offersRequestId = dto.offersRequestId,
                        fullScreens = dto.fullScreens?.map { fullScreen ->
                            FullScreenEntity(
                                id = fullScreen.id,
                                type = FullScreenEntity.Type.PRODUCTS,
                                action = fullScreen.action
                            )
                        },
                        tooltips = dto.tooltips?.map {
                            // Tooltips are never dropped. An UNKNOWN type keeps the text but
                            // yields a null type, so consumers must handle a tooltip without a
                            // type.
                            ProductTooltipEntity(
                                text = it.text,
                                type = when (it.tooltipType) {
                                    // This when is used as a value and has no else branch, so it
                                    // must cover every ProductTooltipTypeDto constant; adding a
                                    // constant to the DTO makes a new branch necessary here.
                                    ProductTooltipTypeDto.QR_PAYMENT -> {
                                        ProductTooltipType.QR_PAYMENT
                                    }
                                    ProductTooltipTypeDto.UNKNOWN -> {
                                        null
                                    }
                                }
                            )
                        },
                        onboardings = dto.onboardings?.mapNotNull {
                            // Onboardings are parsed with no commonDivData, unlike screen items. A
                            // parse failure is logged and removes the onboarding, and a null
                            // onboardings list stays null rather than becoming empty.
                            BankDivParser(
                                commonDivData = null
                            ).parse(it.divkitData)
                                .onFailure { throwable ->
                                    Logger.error("Can't parse qr onboarding item", throwable)
                                }.onSuccess { _ ->
                                    if (it.onboardingType == ProductOnboardingTypeDto.UNKNOWN) {
                                        // This only logs. The successfully parsed onboarding is
                                        // still kept, and the branch below gives it a null type.
                                        Logger.error("Unknown div data type for qr onboarding")
                                    }
                                }.getOrNull()?.let { divData ->
                                    ProductOnboardingEntity(
                                        data = divData,
                                        type = when (it.onboardingType) {
                                            // Like the tooltip mapping, this when has no else
                                            // branch, so every ProductOnboardingTypeDto constant
                                            // needs its own branch here.
                                            ProductOnboardingTypeDto.QR_PAYMENT -> ProductOnboardingType.QR_PAYMENT
                                            // An unknown type keeps the parsed div data but
                                            // carries no type, so consumers must decide what to
                                            // show for it.
                                            ProductOnboardingTypeDto.UNKNOWN -> null
                                        }
                                    )
                                }
                        }
                    )
                }
            },
            onFailure = { Result.failure(it) }
        )
}
