/*
 * Changes a setting and defines the errors that a change can raise. changeBooleanSettingIfCan
 * looks up the setting only when the data has a key, ignores the lookup result, and then throws
 * UnSupportedSettingError. It therefore never returns normally on any input, including a null key.
 */
package com.yandex.plus.home.settings.domain

import kotlinx.coroutines.CoroutineDispatcher

internal class ChangePlusSettingsInteractor(
    private val localSettingCallback: SettingsRepository,
    private val ioDispatcher: CoroutineDispatcher
) {
    suspend fun changeBooleanSettingIfCan(settingData: SettingData): SettingData {
        val key = settingData.key
        if (key != null) {
            localSettingCallback.findSetting(key)
        }
        // Reached whether or not the key was null.
        throw ChangeSettingError.UnSupportedSettingError(settingData)
    }

/**
 * Each subclass passes its fields into the message string, so logs show the offending setting.
 */
sealed class ChangeSettingError(override val message: String) : Exception() {
        data class UnSupportedSettingError(private val settingData: BaseSettingData) :
            ChangeSettingError("UnSupportedSettingError(settingData=$settingData)")

        /**
         * The private constructor means instances can be created only from inside this class.
         */
        data class HostChangeSettingError private constructor(
            private val exception: Exception,
            val settingData: SettingData
        ) : ChangeSettingError("HostChangeSettingError(exception=$exception, settingData=$settingData)")

        /**
         * The constructor is private here as well, so no other code can construct this error.
         */
        data class IllegalChangeDisabledSettingError private constructor(
            val settingData: SettingData
        ) : ChangeSettingError("IllegalChangeDisabledSettingError(settingData=$settingData)")

        data class UnsupportedSettingType(private val settingData: BaseSettingData) :
            ChangeSettingError("UnsupportedSettingType(settingData=$settingData)")
    }
}
