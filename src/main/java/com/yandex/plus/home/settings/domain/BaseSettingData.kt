package com.yandex.plus.home.settings.domain

/** A setting as the home page names it. */
open class BaseSettingData(open val key: String?)
