package com.yandex.plus.home.settings.domain

import nr0.SettingData

/** The settings that the home page may change. */
interface SettingsRepository {
    fun findSetting(key: String): SettingData?
}
