/*
 * Serves the settings feature's theme from the state held in Dependencies. getTheme maps the
 * stored SDK theme, or the SDK default when no holder exists, through SettingsThemeMapper.
 * getThemeFlow wraps dependencies.themeFlow instead. setTheme maps the chosen theme back to the
 * SDK enum, reports one analytics event, then publishes the value.
 */
package com.yandex.bank.sdk.di.modules.features

import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.feature.settings.api.SettingsTheme
import com.yandex.bank.sdk.api.entities.YandexBankSdkSettingsTheme
import cx.ThemeManager
import kotlinx.coroutines.flow.Flow
import com.yandex.bank.sdk.common.repositiories.applications.SettingsThemeMapper
import y4.Dependencies
import java.util.LinkedHashMap

internal class SettingsThemeManager(private val dependencies: Dependencies) : ThemeManager {

    /**
     * True only when additionalParams carries a settingsTheme holder; without one, getTheme falls
     * back to the default.
     */
    override fun hasSettingsTheme(): Boolean = dependencies.additionalParams.settingsTheme != null

    override fun getTheme(): SettingsTheme = SettingsThemeMapper.toSettingsTheme(
        dependencies.additionalParams.settingsTheme?.value ?: YandexBankSdkSettingsTheme.DEFAULT_SETTINGS_THEME
    )

    override fun getThemeFlow(): Flow<SettingsTheme> = SettingsThemeFlow(
        upstream = dependencies.themeFlow
    )

    override fun setTheme(theme: SettingsTheme) {
        val initialTheme = when (theme) {
            SettingsTheme.LIGHT -> YandexBankSdkSettingsTheme.LIGHT
            SettingsTheme.DARK -> YandexBankSdkSettingsTheme.DARK
            SettingsTheme.SYSTEM -> YandexBankSdkSettingsTheme.SYSTEM
        }
        // Goes through the SDK enum so both mappings stay exhaustive; for example DARK becomes
        // YandexBankSdkSettingsTheme.DARK and then the DARK analytics event.
        val event = when (initialTheme) {
            YandexBankSdkSettingsTheme.LIGHT -> AppAnalyticsReporter.ThemeChangingThemeFromSettingsEvent.LIGHT
            YandexBankSdkSettingsTheme.DARK -> AppAnalyticsReporter.ThemeChangingThemeFromSettingsEvent.DARK
            YandexBankSdkSettingsTheme.SYSTEM -> AppAnalyticsReporter.ThemeChangingThemeFromSettingsEvent.SYSTEM
        }
        val params = LinkedHashMap<String, Any?>(1)
        params["event"] = event.originalValue
        dependencies.analyticsReporter.reporter.reportEvent("theme.changing_theme_from_settings", params)
        // Runs after reporting, so the event is sent even when no holder exists; tryEmit does not
        // suspend and its result is ignored.
        dependencies.additionalParams.settingsTheme?.tryEmit(initialTheme)
    }
}
