package com.yandex.bank.feature.qr.payments.internal.network.dto.subscription

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** Lets the merchant of the subscription code [subscriptionId] charge the account [agreementId]. */
@JsonClass(generateAdapter = true)
internal data class SubscriptionConfirmVersion2Request(
    @Json(name = "subscription_id") val subscriptionId: String,
    @Json(name = "agreement_id") val agreementId: String,
    @Json(name = "qrc_scan_id") val qrcScanId: String
)
