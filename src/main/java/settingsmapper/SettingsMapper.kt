/*
 * Maps a server setting to a settings row, carrying its type over one to one and wrapping the
 * title and description as constant Text.
 */
package settingsmapper

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.settings.api.data.SettingDto
import com.yandex.bank.feature.settings.api.data.SettingPropertyDto
import com.yandex.bank.feature.settings.api.domain.SettingsItemEntity

/** The row of a setting; a setting of a type this SDK does not know is not shown (null). */
internal fun SettingDto.toSettingsItemEntity(): SettingsItemEntity? {
    // The when is exhaustive over the DTO types; UNKNOWN returns null from the whole function, so
    // that row is dropped.
    val type = when (value.type) {
        SettingPropertyDto.Type.SWITCH -> SettingsItemEntity.Type.SWITCH
        SettingPropertyDto.Type.GOTO -> SettingsItemEntity.Type.GOTO
        SettingPropertyDto.Type.EDIT -> SettingsItemEntity.Type.EDIT
        SettingPropertyDto.Type.SOON -> SettingsItemEntity.Type.SOON
        SettingPropertyDto.Type.NONE -> SettingsItemEntity.Type.NONE
        SettingPropertyDto.Type.UNKNOWN -> return null
    }
    // checked is true only when booleanValue is exactly true; null or false leaves the row
    // unchecked.
    return SettingsItemEntity(
        key = key,
        type = type,
        title = title?.let { Text.Constant(it) },
        description = description?.let { Text.Constant(it) },
        enabled = enabled,
        checked = value.booleanValue == true,
        action = value.action
    )
}
