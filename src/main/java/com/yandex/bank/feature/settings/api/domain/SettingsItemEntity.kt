/*
 * Domain model of one settings row: a key, a display type, optional title and description, an
 * action, a payload, and enabled, checked and loading flags. The defaults give an enabled,
 * unchecked, idle row with an empty payload.
 */
package com.yandex.bank.feature.settings.api.domain

import com.yandex.bank.core.utils.text.Text
import settings.Payload

data class SettingsItemEntity(
    val key: String,
    val type: Type,
    val title: Text? = null,
    val description: Text? = null,
    val enabled: Boolean = true,
    val checked: Boolean = false,
    val action: String? = null,
    val isLoading: Boolean = false,
    val payload: Payload = Payload.Empty
) {

    /**
     * THEME exists only here and has no matching value in SettingPropertyDto.Type.
     */
    enum class Type {
        SWITCH,
        GOTO,
        EDIT,
        SOON,
        NONE,
        THEME
    }

}
