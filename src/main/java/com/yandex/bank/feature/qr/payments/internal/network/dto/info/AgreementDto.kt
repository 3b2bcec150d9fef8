/*
 * Agreement entry read from the JSON keys id, title and description, which are required strings,
 * plus image, which is nullable. The key id maps to agreementId.
 */
package com.yandex.bank.feature.qr.payments.internal.network.dto.info

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.transfer.utils.domain.dto.AgreementImageDto

@JsonClass(generateAdapter = true)
internal data class AgreementDto(
    @Json(name = "id")
    val agreementId: String,
    @Json(name = "title")
    val title: String,
    @Json(name = "description")
    val description: String,
    @Json(name = "image")
    val image: AgreementImageDto?,
)
