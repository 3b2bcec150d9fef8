package com.yandex.bank.sdk.api

import android.content.Context
import bankauth.BankUserTokenLoader
import com.yandex.bank.sdk.api.entities.YandexBankSdkTheme
import kotlinx.coroutines.flow.StateFlow
import sdkenvironment.SdkEnvironment

/**
 * What the host hands to [YandexBankSdk.init].
 */
class SdkInitDependencies(
    val context: Context,
    val tokenLoader: BankUserTokenLoader,
    val environment: SdkEnvironment,
    val languageProvider: () -> String,
    val userAgentProvider: () -> String,
    val themeFlow: StateFlow<YandexBankSdkTheme>,
)
