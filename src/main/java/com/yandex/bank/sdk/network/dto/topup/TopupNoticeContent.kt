/*
 * Request and answer for the top-up notice; amount is a BigDecimal and deposit_type is a free
 * string.
 */
package com.yandex.bank.sdk.network.dto.topup

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.dto.Themes
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class TopupValueDto(
    val currency: String,
    val amount: BigDecimal,
    @Json(name = "deposit_type") val depositType: String
)

@JsonClass(generateAdapter = true)
data class TopupNoticeContentRequest(@Json(name = "agreement_id") val id: String, val value: TopupValueDto)

/**
 * Every field except themed_image is required, so an answer without its button fails parsing.
 */
@JsonClass(generateAdapter = true)
data class TopupNoticeContentResponse(
    val title: String,
    val description: String,
    val image: String,
    @Json(name = "themed_image") val themedImage: Themes<String>?,
    val button: Button
) {
    /**
     * Both text and action must be present.
     */
    @JsonClass(generateAdapter = true)
    data class Button(val text: String, val action: String)
}
