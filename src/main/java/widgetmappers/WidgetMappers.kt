package widgetmappers

import com.yandex.bank.core.common.domain.entities.WidgetEntity
import com.yandex.bank.core.transfer.utils.domain.dto.WidgetThemeDto

/** The server's widget look as the screens keep it. */
fun WidgetThemeDto.toTheme() = WidgetEntity.Theme(imageUrl?.let { WidgetEntity.Theme.Image(it) }, color, altColor)

/** The server's widget type; an unknown or missing one is a plain note. */
fun String?.toWidgetType(): WidgetEntity.Type =
    WidgetEntity.Type.values().firstOrNull { it.name.equals(this, ignoreCase = true) } ?: WidgetEntity.Type.INFO
