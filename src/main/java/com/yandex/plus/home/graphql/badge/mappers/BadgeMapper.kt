/*
 * Maps a badge query result, which carries one fragment for the light theme and one for the dark
 * theme, into a Badge model. Each field is read from both fragments where a dark value exists and
 * checked or parsed, and each value that fails becomes a ThemedValue entry in a shared error list
 * instead of stopping the mapping. Background colors go through the injected ColorMapper. The
 * finished badge and the error list are returned together in one DefaultUiCameraModeViewImpl.
 */
package com.yandex.plus.home.graphql.badge.mappers

import com.yandex.plus.core.data.badge.Badge
import com.yandex.plus.core.data.common.PlusColor
import com.yandex.plus.core.data.common.PlusThemedColor
import com.yandex.plus.core.data.common.PlusThemedImage
import com.yandex.plus.core.graphql.BadgeQuery
import kq0.ColorMapper
import kq0.DefaultUiCameraModeViewImpl
import type.COUNTER_POSITION
import type.PLUS_ICON_POSITION
import u0.ActivityDrawables
import vm0.ThemedValue

/**
 * Holds no state apart from the ColorMapper, so one instance can map any number of query results.
 */
internal class BadgeMapper(
    private val colorMapper: ColorMapper,
) {
    fun mapToBadge(data: BadgeQuery.Data): DefaultUiCameraModeViewImpl {
        val defaultBadgeFragment = data.badge.fragments.badgeFragment
        val darkBadgeFragment = data.darkBadge.fragments.darkBadgeFragment
        // Fields that could not be mapped are collected here and returned along with the badge
        val errors = mutableListOf<ThemedValue>()

        // The id is the prefix of every error key, with a ".Light" or ".Dark" suffix naming the
        // fragment the bad value came from.
        val id = defaultBadgeFragment.id
        // Null and blank URLs become null here, so only non-blank URLs are checked and an absent
        // icon is not reported.
        val lightIconUrl = defaultBadgeFragment.iconUrl
            .takeUnless { it.isNullOrBlank() }
        val darkIconUrl = darkBadgeFragment.iconUrl
            .takeUnless { it.isNullOrBlank() }

        if (lightIconUrl != null && ActivityDrawables.isInvalidUrl(lightIconUrl)) {
            errors.add(ThemedValue("$id.Light", "iconUrl", defaultBadgeFragment.iconUrl))
        }
        if (darkIconUrl != null && ActivityDrawables.isInvalidUrl(darkIconUrl)) {
            errors.add(ThemedValue("$id.Dark", "iconUrl", darkBadgeFragment.iconUrl))
        }
        // The icon is built from the raw fragment URLs, not the filtered ones, so a blank URL or
        // one that failed the check still reaches the image.
        val icon = PlusThemedImage(defaultBadgeFragment.iconUrl, darkBadgeFragment.iconUrl)

        // The link comes only from the default fragment, and it is still passed to the badge after
        // an error is recorded for it.
        val link = defaultBadgeFragment.link.takeUnless { it.isNullOrBlank() }
        if (link != null && ActivityDrawables.isInvalidUrl(link)) {
            errors.add(ThemedValue("$id.Light", "link", defaultBadgeFragment.link))
        }

        // The result is null if textColor is absent or parseColor returns null, so both cases lead
        // to an error below.
        val lightColor = defaultBadgeFragment.textColor
            ?.let { ActivityDrawables.parseColor(it) }
            ?.let { PlusColor.Color(it.toInt()) }
        val darkColor = darkBadgeFragment.textColor
            ?.let { ActivityDrawables.parseColor(it) }
            ?.let { PlusColor.Color(it.toInt()) }
        if (lightColor == null) {
            errors.add(ThemedValue("$id.Light", "textColor", defaultBadgeFragment.textColor))
        }
        if (darkColor == null) {
            errors.add(ThemedValue("$id.Dark", "textColor", darkBadgeFragment.textColor))
        }
        // A themed color is built when at least one side parsed: a parsed light color with an
        // unparseable dark one gives PlusThemedColor(light, null) plus one Dark error.
        val textColor = if (lightColor != null || darkColor != null) {
            PlusThemedColor(lightColor, darkColor)
        } else {
            null
        }

        // The solid color and the gradient list go to ColorMapper together, and a null result
        // marks the whole light background as failed.
        val lightBgColor = colorMapper.toColor(
            defaultBadgeFragment.backgroundColor,
            defaultBadgeFragment.backgroundGradient?.map {
                it.gradient.sdkGradient
            },
        )
        val darkBgColor = colorMapper.toColor(
            darkBadgeFragment.backgroundColor,
            darkBadgeFragment.backgroundGradient?.map {
                it.gradient.sdkGradient
            },
        )
        // A failure records two entries, color and gradient, because the result does not show
        // which input failed; an absent gradient is logged as the text "null".
        if (lightBgColor == null) {
            errors.add(
                ThemedValue(
                    "$id.Light",
                    "backgroundColor",
                    defaultBadgeFragment.backgroundColor,
                )
            )
            errors.add(
                ThemedValue(
                    "$id.Light",
                    "backgroundGradient",
                    defaultBadgeFragment.backgroundGradient.toString(),
                )
            )
        }
        if (darkBgColor == null) {
            errors.add(
                ThemedValue(
                    "$id.Dark",
                    "backgroundColor",
                    darkBadgeFragment.backgroundColor,
                )
            )
            errors.add(
                ThemedValue(
                    "$id.Dark",
                    "backgroundGradient",
                    darkBadgeFragment.backgroundGradient.toString(),
                )
            )
        }
        val backgroundColor = if (lightBgColor != null || darkBgColor != null) {
            PlusThemedColor(
                lightBgColor,
                darkBgColor,
            )
        } else {
            null
        }

        val lightPlusIconPosition = defaultBadgeFragment.plusIconPosition
        // Both positions come only from the default fragment; UNKNOWN__ covers values this
        // client's enum does not know, and these are logged by rawValue and left null.
        val plusIconPosition = when (lightPlusIconPosition) {
            PLUS_ICON_POSITION.LEFT -> Badge.InnerViewsPosition.LEFT
            PLUS_ICON_POSITION.RIGHT -> Badge.InnerViewsPosition.RIGHT
            PLUS_ICON_POSITION.UNKNOWN__ -> {
                errors.add(
                    ThemedValue(
                        "$id.Light",
                        "plusIconPosition",
                        lightPlusIconPosition.rawValue,
                    )
                )
                null
            }
        }

        val lightCounterPosition = defaultBadgeFragment.counterPosition
        val counterPosition = when (lightCounterPosition) {
            COUNTER_POSITION.LEFT -> Badge.InnerViewsPosition.LEFT
            COUNTER_POSITION.RIGHT -> Badge.InnerViewsPosition.RIGHT
            COUNTER_POSITION.UNKNOWN__ -> {
                errors.add(
                    ThemedValue(
                        "$id.Light",
                        "counterPosition",
                        lightCounterPosition.rawValue,
                    )
                )
                null
            }
        }

        val badge = Badge(
            defaultBadgeFragment.text,
            defaultBadgeFragment.backgroundIsCustomized,
            icon,
            textColor,
            backgroundColor,
            link,
            defaultBadgeFragment.showNotification,
            plusIconPosition,
            counterPosition,
        )

        // The error list is empty when every field mapped, and the badge is returned even when it
        // is not.
        return DefaultUiCameraModeViewImpl(badge, errors)
    }
}
