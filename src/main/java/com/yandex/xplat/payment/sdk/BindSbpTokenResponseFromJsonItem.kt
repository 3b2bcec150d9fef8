/*
 * Decodes the reply to an SBP token binding into a BindSbpTokenResponse, reusing
 * BaseSbpResponseBaseFromJsonItem for the status fields and reading purchase_token and form_url
 * from the same object.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem as JSONItem
import com.yandex.xplat.common.decodeJson
import paymentsdk.BaseSbpResponse
import paymentsdk.BindSbpTokenResponse

internal class BindSbpTokenResponseFromJsonItem(private val item: JSONItem) : (JSONItem) -> BindSbpTokenResponse {
    override fun invoke(json: JSONItem): BindSbpTokenResponse {
        // Shadows the parameter, so every later read uses the map form.
        val json = json.castAsMap()

        // Base fields, the token and the URL are all read from the invoked json.
        val baseResponse: BaseSbpResponse = decodeJson(json, BaseSbpResponseBaseFromJsonItem).getValue()
        val purchaseToken = json.getString("purchase_token")
        val formUrl = json.getString("form_url")

        // The constructor takes the URL before the token, the reverse of the order they are read
        // in, so swapping these arguments would put each value in the other's field.
        return BindSbpTokenResponse(baseResponse.status, baseResponse.statusCode, baseResponse.statusDesc, formUrl, purchaseToken)
    }
}
