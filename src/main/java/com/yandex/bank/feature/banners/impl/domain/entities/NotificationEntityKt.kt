/*
 * Extension functions that read a notification's card id from its JSON payload and turn the
 * notification into a WidgetView state, merging light and dark theme values through
 * ColorThemeUtils.
 */
package com.yandex.bank.feature.banners.impl.domain.entities

import com.yandex.bank.core.common.utils.theme.ColorThemeUtils
import com.yandex.bank.core.common.utils.theme.createFallbackThemedImage
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.WidgetView
import images.ImageModel
import imagestyle.ImageStyle
import org.json.JSONException
import org.json.JSONObject

internal fun NotificationEntity.getCardId(): String? {
    return try {
        // A null payload gives null directly, while malformed JSON or a missing "card_id" key
        // throws JSONException, which is also turned into null.
        payload?.let { JSONObject(it).getString("card_id") }
    } catch (e: JSONException) {
        null
    }
}

internal fun NotificationEntity.toStateOrNull(): WidgetView.State? {
    // With neither theme present, the state is dropped before any colour lookup.
    if (lightTheme == null && darkTheme == null) return null

    // Background and title colours are mandatory: if either resolves to null, the whole function
    // returns null, while the description colour may stay null.
    return WidgetView.State(
        title = Text.fromString(title),
        description = description?.let { Text.fromString(it) },
        null,
        image = createFallbackThemedImage(
            lightTheme?.image?.url,
            darkTheme?.image?.url,
        ) { link ->
            ImageModel.Url(url = link, style = ImageStyle.Default)
        },
        null,
        backgroundColor = ColorThemeUtils.resolveColor(
            lightTheme?.backgroundColor,
            darkTheme?.backgroundColor
        ) ?: return null,
        titleTextColor = ColorThemeUtils.resolveColor(
            lightTheme?.titleTextColor,
            darkTheme?.titleTextColor
        ) ?: return null,
        descriptionTextColor = ColorThemeUtils.resolveColor(
            lightTheme?.descriptionTextColor,
            darkTheme?.descriptionTextColor
        ),
        null,
        null,
        null,
        action = action,
        type = WidgetView.State.Type.INFO,
    )
}
