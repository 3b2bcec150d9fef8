/*
 * Carries Google Pay settings whose type decides which fields must be filled; isValid checks just
 * those fields.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

data class GooglePayResponse(

    val type: GooglePayResponseType,

    /**
     * Google Pay parameters
     * @see ru.elranor.android.sdk.navigator.models.response.GooglePayResponseType.Direct
     */
    val publicKey: String?,

    /**
     * Google Pay parameters
     * @see ru.elranor.android.sdk.navigator.models.response.GooglePayResponseType.Gateway
     */
    val gateway: String?,
    val gatewayMerchantId: String?,
): Serializable {

    fun isValid(): Boolean {
        return when (type) {
            // Gateway needs both gateway and gatewayMerchantId to be non-blank; the else branch,
            // which here can only be Direct, needs only a non-blank publicKey, so a Gateway
            // response with a blank merchant id returns false.
            GooglePayResponseType.Gateway -> gateway.isNullOrBlank().not() && gatewayMerchantId.isNullOrBlank().not()
            else -> publicKey.isNullOrBlank().not()
        }
    }
}
