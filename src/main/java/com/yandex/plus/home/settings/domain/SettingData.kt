package com.yandex.plus.home.settings.domain

/** A setting of the host that the home page may change. */
data class SettingData(override val key: String?) : BaseSettingData(key)
