package com.yandex.bank.sdk.api

/**
 * Results of the SDK's scenarios that the host may listen to.
 */
interface YandexBankSdkScenarioResultReceiver {

    enum class CreditResult {
        SUCCESS,
        FAIL
    }

    enum class TopupResult {
        SUCCESS,
        FAIL
    }
}
