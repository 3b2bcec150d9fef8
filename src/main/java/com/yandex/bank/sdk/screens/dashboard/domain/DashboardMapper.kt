/*
 * Converts dashboard network models into domain entities by turning each model's themed image into
 * a remote image model with a fixed blur style. A model whose image cannot be turned into an image
 * model is logged as an error and becomes null, so callers must handle null.
 */
package com.yandex.bank.sdk.screens.dashboard.domain

import com.yandex.bank.core.common.data.network.dto.toThemedImageUrlEntity
import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.network.dto.DashboardNavigationItemModel
import com.yandex.bank.sdk.network.dto.HeaderTopButtonsResponse
import com.yandex.bank.sdk.screens.dashboard.domain.entities.TopButtonTag
import entities.NavigationItemEntity
import entities.TopButtonEntity
import image.ImageModel
import imageblur.ImageBlur
import java.util.Locale
import logging.Logger

/**
 * The blur is always the navigation item style; the title text is passed to the text factory
 * unchanged.
 */
internal fun DashboardNavigationItemModel.toEntity() =
    image.toThemedImageUrlEntity(null).toImageModel { url ->
        ImageModel.Remote(
            imageUrl = url,
            blur = ImageBlur.NavigationItem
        )
    }?.let {
        NavigationItemEntity(
            title = Text.factory.create(title),
            image = it
        )
    } ?: run {
        Logger.error("Error parsing DashboardNavigationItemModel image")
        null
    }

internal fun HeaderTopButtonsResponse.toEntity() =
    image.toThemedImageUrlEntity(null).toImageModel { url ->
        ImageModel.Remote(
            imageUrl = url,
            blur = ImageBlur.TopButton
        )
    }?.let {
        TopButtonEntity(
            deeplink = action,
            icon = it,
            tag = TopButtonTag.values().find {
                // Enum names are matched ignoring case, so a tag of "Profile" would match a
                // PROFILE constant; any tag with no matching name becomes UNKNOWN.
                it.name.lowercase(Locale.ROOT) == tag.lowercase(Locale.ROOT)
            } ?: TopButtonTag.UNKNOWN
        )
    } ?: run {
        Logger.error("Error parsing DashboardNavigationItemModel image")
        null
    }
