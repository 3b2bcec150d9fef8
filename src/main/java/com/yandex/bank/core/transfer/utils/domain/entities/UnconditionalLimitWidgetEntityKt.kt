/*
 * Maps the network DTO to the widget entity, and the entity to the widget's display state.
 * toEntity converts each theme only when the DTO has one. toStateOrNull needs at least one theme
 * and both colours resolvable, or it gives no state.
 */
package com.yandex.bank.core.transfer.utils.domain.entities

import com.yandex.bank.core.common.data.network.dto.toThemedImageUrlEntity
import com.yandex.bank.core.common.utils.theme.createFallbackThemedImage
import com.yandex.bank.core.common.utils.theme.toColorModel
import com.yandex.bank.core.transfer.utils.UnconditionalWidget
import com.yandex.bank.core.transfer.utils.domain.dto.UnconditionalLimitWidgetDto
import com.yandex.bank.core.utils.text.Text
import images.ImageModel
import widgetmappers.toTheme
import widgetmappers.toWidgetType

fun UnconditionalLimitWidgetDto.toEntity() = UnconditionalLimitWidgetEntity(
    description = description,
    image = image.toThemedImageUrlEntity(null),
    action = action,
    widgetType = widgetType.toWidgetType(),
    darkTheme = themes.dark?.toTheme(),
    lightTheme = themes.light?.toTheme(),
)

// Null when there is no theme or a color cannot be resolved.
internal fun UnconditionalLimitWidgetEntity.toStateOrNull(): UnconditionalWidget.State? {
    // With neither theme there are no colours or image URLs to build from.
    if (lightTheme == null && darkTheme == null) return null

    return UnconditionalWidget.State(
        description = Text.constant(description),
        image = createFallbackThemedImage(lightTheme?.image?.url, darkTheme?.image?.url) {
            ImageModel.Url(it)
        },
        backgroundColor = toColorModel(lightTheme?.color, darkTheme?.color) ?: return null,
        textColor = toColorModel(lightTheme?.altColor, darkTheme?.altColor) ?: return null,
        action = action,
    )
}
