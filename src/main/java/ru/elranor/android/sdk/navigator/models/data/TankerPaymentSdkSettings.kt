/*
 * Groups nullable payment settings (an SBP flag, a service token, Google Pay data and a payer),
 * all serializable with Java serialization.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

import ru.elranor.android.sdk.navigator.models.response.GooglePayResponse

data class TankerPaymentSdkSettings(
    val isSBPAvailable: Boolean?,
    val serviceToken: String?,
    val googlePay: GooglePayResponse?,
    val payer: TankerPayer?
) : Serializable {
    /**
     * Payer fields are non-null, and this class must be Serializable too, or serializing the outer
     * settings fails.
     */
    data class TankerPayer(
        val oauthToken: String,
        val email: String,
        val uid: String
    ) : Serializable
}
