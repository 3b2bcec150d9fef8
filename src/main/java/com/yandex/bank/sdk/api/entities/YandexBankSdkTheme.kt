package com.yandex.bank.sdk.api.entities

/**
 * The host's current theme, handed to the SDK as a flow.
 */
enum class YandexBankSdkTheme {
    LIGHT,
    DARK
}
