/*
 * Adapts a flow of SDK theme values into a flow of settings-feature themes, converting each value
 * on the way through a fresh SettingsThemeFlowCollector.
 */
package com.yandex.bank.sdk.di.modules.features

import com.yandex.bank.feature.settings.api.SettingsTheme
import com.yandex.bank.sdk.api.entities.YandexBankSdkSettingsTheme
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SettingsThemeFlow(
    private val upstream: Flow<YandexBankSdkSettingsTheme>
) : Flow<SettingsTheme> {

    /**
     * Each call subscribes to the upstream again and suspends until it completes, so nothing is
     * cached or shared between collectors.
     */
    override suspend fun collect(collector: FlowCollector<SettingsTheme>) {
        upstream.collect(
            SettingsThemeFlowCollector(
                collector = collector
            )
        )
    }
}
