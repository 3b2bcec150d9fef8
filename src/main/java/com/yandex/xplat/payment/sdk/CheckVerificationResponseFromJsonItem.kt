/*
 * Reads the nested verification object of a JSON reply into an ApiResponse, taking status with
 * getString and status_code, 3ds_url, authorize_rrn and authorize_rc with tryGetString.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem as JSONItem
import paymentsdk.ApiResponse

internal object CheckVerificationResponseFromJsonItem : (JSONItem) -> ApiResponse {
    override fun invoke(json: JSONItem): ApiResponse {
        val verification = json.castAsMap().get("verification").castAsMap()

        // The authorize_rc key is stored in the rc field.
        return ApiResponse(
            status = verification.getString("status"),
            statusCode = verification.tryGetString("status_code"),
            threeDsUrl = verification.tryGetString("3ds_url"),
            authorizeRrn = verification.tryGetString("authorize_rrn"),
            rc = verification.tryGetString("authorize_rc")
        )
    }
}
