package com.yandex.plus.home.settings.domain

/** The settings that the home page may change. */
interface SettingsRepository {
    fun findSetting(key: String): SettingData?
}
