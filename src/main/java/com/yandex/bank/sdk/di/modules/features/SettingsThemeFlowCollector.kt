/*
 * Bridges one collection of the SDK theme flow. Each upstream value is converted through
 * SettingsThemeMapper and passed on to the downstream collector before emit returns, so
 * backpressure carries upstream.
 */
package com.yandex.bank.sdk.di.modules.features

import com.yandex.bank.feature.settings.api.SettingsTheme
import com.yandex.bank.sdk.api.entities.YandexBankSdkSettingsTheme
import kotlinx.coroutines.flow.FlowCollector
import com.yandex.bank.sdk.common.repositiories.applications.SettingsThemeMapper

internal class SettingsThemeFlowCollector(
    private val collector: FlowCollector<SettingsTheme>,
) : FlowCollector<YandexBankSdkSettingsTheme> {

    override suspend fun emit(value: YandexBankSdkSettingsTheme) {
        collector.emit(SettingsThemeMapper.toSettingsTheme(value))
    }
}
