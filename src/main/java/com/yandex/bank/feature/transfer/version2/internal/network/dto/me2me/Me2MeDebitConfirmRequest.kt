/*
 * Body for confirming a me2me debit. permission_request_id and agreement_id are required strings,
 * and the hmac object may be null.
 */
package com.yandex.bank.feature.transfer.version2.internal.network.dto.me2me

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.dto.HmacDto

@JsonClass(generateAdapter = true)
data class Me2MeDebitConfirmRequest(
    @Json(name = "permission_request_id")
    val permissionRequestId: String,
    @Json(name = "agreement_id")
    val agreementId: String,
    @Json(name = "hmac")
    val hmac: HmacDto?,
)
