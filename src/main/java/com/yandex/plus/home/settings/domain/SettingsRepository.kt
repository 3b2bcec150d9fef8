package com.yandex.plus.home.settings.domain

import com.yandex.plus.home.settings.domain.SettingData

/** The settings that the home page may change. */
interface SettingsRepository {
    fun findSetting(key: String): SettingData?
}
