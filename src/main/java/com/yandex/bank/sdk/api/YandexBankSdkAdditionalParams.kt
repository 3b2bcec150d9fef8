package com.yandex.bank.sdk.api

/**
 * How the SDK is embedded: in the bank's own app or in a host app.
 */
data class YandexBankSdkAdditionalParams(val isBankApp: Boolean = false)
