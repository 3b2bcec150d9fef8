/*
 * Groups MasterPass payment models: a result that either carries a token or names a verification
 * step still needed, token and order-number responses, saved card details, and account link
 * states.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

object MasterPass {

    /**
     * Sealed, so a when over Success and Verify covers every result without an else.
     */
    sealed class Result : Serializable {
        data class Success(val token: String) : Result()
        data class Verify(val type: VerificationType) : Result()
    }

    data class TokenResponse(
        val token: String,
        val dateExpire: String
    ) : Serializable

    data class OrderNumberResponse(
        val orderNo: String
    ) : Serializable

    data class Card(
        val name: String,
        val maskedPan: String,
        val isMasterPassMember: String,
        val cardStatus: String,
        val bankIca: String,
        val value2: String,
        val loyaltyCode: String,
        val promtCpin: String,
        val productName: String,
        val uniqueId: String,
        val eftCode: String
    ) : Serializable

    /**
     * Picks the brand from the first digits of the masked PAN, in this order, so any 6 prefix is
     * Maestro; for example, 3528 gives Jcb, 2221 MasterCard and 37 Unknown.
     */
    fun Card.getPaymentSystem(): PaymentSystem {
        val value = when {
            maskedPan.startsWith("6") -> PaymentSystem.Maestro
            maskedPan.startsWith("4") -> PaymentSystem.Visa
            maskedPan.startsWith("35") -> PaymentSystem.Jcb
            maskedPan.startsWith("5") || maskedPan.startsWith("2") -> PaymentSystem.MasterCard
            else -> PaymentSystem.Unknown
        }
        return value
    }

    /**
     * Each verification step carries its own response code string.
     */
    enum class VerificationType(val responseCode: String) {
        Rta("5000"),
        OtpBank("5001"),
        MPin("5002"),
        OtpDevice("5007"),
        OtpPhone("5008"),
        Secure3D("5010"),
        Cvv("5013")
    }

    enum class AccountStatus {
        Linked,
        Unlinked,
        NoAccount,
        Unknown
    }
}
