/*
 * Turns the remotely configured promo product entry into the PromoProduct model shown on the main
 * screen. isEnabled reports the config's enabled flag, and getPromoProduct maps the optional
 * promoInfo into a title, icon, action and per-theme colours and background assets. Both methods
 * fetch the config again on each call, so nothing is cached between them or across calls.
 */
package com.yandex.bank.sdk.di.modules.features.main

import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.common.utils.theme.ThemeColors
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.rconfig.RemoteConfig
import com.yandex.bank.sdk.rconfig.configs.UnregisteredUserPromoProductConfig
import imagemodel.ImageModel
import imagesource.ImageSource
import logging.Logger
import promoprovider.PromoProductProvider
import promoproduct.PromoProduct
import promoproduct.PromoProductTheme
import themedimage.ImageFactory

/**
 * Holds no state besides the config source, so the result always reflects whatever the config
 * holds at call time.
 */
internal class MainScreenPromoProductProviderImpl(
    private val remoteConfig: RemoteConfig,
) : PromoProductProvider {

    override fun isEnabled(): Boolean =
        remoteConfig.get(UnregisteredUserPromoProductConfig).data.isEnabled

    /**
     * A missing promoInfo or theme does not throw: the title becomes an empty string, action stays
     * null, the accessory icon is hidden, and each theme value reaches ThemeColors or ImageFactory
     * as null.
     */
    override fun getPromoProduct(): PromoProduct {
        val promo = remoteConfig.get(UnregisteredUserPromoProductConfig).data.promoInfo
        // Light and dark branches are read separately so each themed value pairs the same field
        // from both themes.
        val lightTheme = promo?.themes?.light
        val darkTheme = promo?.themes?.dark
        // The icon is built as a Fit-scaled URL image, while the background animation uses a
        // static image model; a missing solid background is reported through onError, which logs
        // the theme it is given.
        return PromoProduct(
            title = Text.constant(promo?.title.orEmpty()),
            iconModel = ImageFactory.themed(lightTheme?.icon, darkTheme?.icon) { resultUrl ->
                ImageModel.UrlImageModel(
                    url = resultUrl,
                    scale = ImageSource.Scale.Fit
                )
            },
            action = promo?.action,
            showAccessoryIcon = promo?.showAccessoryIcon ?: false,
            themes = PromoProductTheme(
                titleTextColor = ThemeColors.colorModel(
                    light = lightTheme?.titleTextColor,
                    dark = darkTheme?.titleTextColor,
                ),
                borderColor = ThemeColors.colorModel(
                    light = lightTheme?.borderColor,
                    dark = darkTheme?.borderColor,
                ),
                accessoryIconColor = ThemeColors.colorModel(
                    light = lightTheme?.accessoryIconColor,
                    dark = darkTheme?.accessoryIconColor,
                ),
                backgroundColor = ThemeColors.backgroundColor(
                    lightThemeColor = lightTheme?.background?.solid,
                    darkThemeColor = darkTheme?.background?.solid,
                    onError = { theme ->
                        Logger.log("Products list: product background solid null $theme")
                    }
                ),
                backgroundImageUrl = ThemedImageUrlEntity(
                    light = lightTheme?.background?.image,
                    dark = darkTheme?.background?.image
                ),
                backgroundAnimationUrl = ImageFactory.themed(
                    light = lightTheme?.background?.animation,
                    dark = darkTheme?.background?.animation
                ) { url -> ImageModel.Static(url) }
            )
        )
    }
}
