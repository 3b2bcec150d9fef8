/*
 * Builds a CheckPaymentResponse from the shared status and status3ds base fields, plus optional
 * URLs, a qrc_id and nested challenge info, all taken from one JSON object.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem as JSONItem
import com.yandex.xplat.common.decodeJson

internal object CheckPaymentResponseFromJsonItem : (JSONItem) -> CheckPaymentResponse {
    override fun invoke(json: JSONItem): CheckPaymentResponse {
        val baseResponse = DiehardStatus3dsResponse.fromJsonItem(json).getValue()
        val data = json.castAsMap()
        // If challenge_info is missing or is not an object, challengeInfo is null; the nested
        // decode is unwrapped with tryGetValue rather than getValue.
        val challengeInfo = data.tryGet("challenge_info")?.tryCastAsMap()?.let {
            decodeJson(it, PaymentChallengeInfoFromJsonItem).tryGetValue()
        }
        val redirect3dsUrl = data.tryGetString("redirect_3ds_url")
        val processingPaymentFormUrl = data.tryGetString("processing_payment_form_url")
        val qrcId = data.tryGetString("qrc_id")
        return CheckPaymentResponse(
            baseResponse.status,
            baseResponse.statusCode,
            baseResponse.statusDesc,
            redirect3dsUrl,
            processingPaymentFormUrl,
            baseResponse.status3ds,
            challengeInfo,
            qrcId)
    }
}
