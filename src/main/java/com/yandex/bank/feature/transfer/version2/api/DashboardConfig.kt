package com.yandex.bank.feature.transfer.version2.api

/** The transfers' remote settings. */
fun interface DashboardConfig {
    /** The link that hands the user back to the SBPay app; the SBPay request and its outcome follow it as path segments. */
    fun sbpBaseUrl(): String
}
