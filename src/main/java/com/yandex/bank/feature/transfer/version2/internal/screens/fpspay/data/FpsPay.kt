package com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.data

import com.yandex.bank.sdk.di.SdkComponent

/** One of the user's accounts that SBPay may pay from; [type] names its kind for the analytics. */
data class FpsPayAccount(val id: String, val title: String, val type: String)

/** What the SBPay enrolment screen shows, and the accounts it offers (none: the user's account is to be upgraded first). */
data class FpsPayInfo(
    val title: String,
    val description: String,
    val buttonText: String,
    val buttonDescription: String?,
    val accounts: List<FpsPayAccount>
)

/** Where the SBPay enrolment reports its events. */
class FpsPayAnalytics(val appAnalyticsReporter: SdkComponent.Analytics)
