package paymentcore

import com.yandex.xplat.common.ParamsMap
import com.yandex.xplat.common.Promise
import com.yandex.xplat.payment.sdk.ChallengeMethod
import com.yandex.xplat.payment.sdk.CheckBindingPaymentResponse
import com.yandex.xplat.payment.sdk.NewCard
import com.yandex.xplat.payment.sdk.PaymentPollingResult
import com.yandex.xplat.payment.sdk.SbpVerifyGuessStatus
import diehard.Request
import org.json.JSONObject
import com.yandex.xplat.payment.sdk.NetworkRequest2

/** Binds, verifies and unbinds the payer's cards and SBP tokens. */
interface CardBindingService {
    fun bind(card: NewCard): Promise<BoundCard>
    fun bindV2(card: NewCard, callback: BindCardCallback): Promise<BoundCard>
    fun verify(cardId: String, callback: BindCardCallback): Promise<BoundCard>
    fun unbindSbpToken(tokenId: String): Promise<UnbindSbpTokenResponse>
    fun unbind(cardId: String): Promise<Unit>
    fun verifySbpToken(sbpRedirectUri: String, verificationId: String, guess: String, method: ChallengeMethod): Promise<SbpVerifyResult>
    fun requestCodeResend(sbpRedirectUri: String, verificationId: String): Promise<CodeResendResult>
    fun bindSbpToken(sbpPaymentToken: String, callback: SbpTokenCallback): Promise<PaymentPollingResult>
    fun cancelPolling()
}

interface Cancellable {
    fun cancel()
}

/** Hears the 3-D Secure steps of a card's verification. */
typealias BindCardCallback = payment.ThreeDsCallback

/** A bound card: its id and what the bank's authorization answered. */
class BoundCard(val cardId: String, val paymentInfo: String?)

/** Makes the next step of a binding's poll from each state of its purchase. */
interface BindingPollingHandler {
    fun handle(response: CheckBindingPaymentResponse): com.yandex.xplat.common.PollingStep
    /** The poll ended without a final state: it timed out, failed or was cancelled. */
    fun stop()
}

/** Makes the next step of a verification's poll from each of its states. */
interface VerificationPollingHandler {
    fun handle(response: paymentsdk.ApiResponse): com.yandex.xplat.common.PollingStep
    fun stop()
}

/** How often, in ms, and for how long at most a state is polled. */
class PollingConfig(val interval: Long, val timeout: Long?)

/** Hears the purchase that verifies a binding, before it is polled. */
fun interface PurchaseIdListener {
    fun onPurchaseId(purchaseId: String)
}

/** Hears the bank page where an SBP token is bound. */
fun interface SbpTokenCallback {
    fun onResponse(paymentUrl: String)
}

class SbpVerifyResult(val status: SbpVerifyGuessStatus, val details: String?)

class CodeResendResult(val denyResendUntil: String)

typealias UnbindSbpTokenResponse = paymentsdk.BaseSbpResponse

class CardDataCipherResult(val encryptedData: String, val keyId: String)

/** Encrypts card data with the public bindings key [publicKeyPem] for the card API. */
class CardDataCipher(private val publicKeyPem: () -> String) {
    fun encrypt(data: String): Promise<CardDataCipherResult> = Promise.run {
        val der = java.util.Base64.getMimeDecoder().decode(publicKeyPem().lines().filterNot { it.startsWith("-----") }.joinToString(""))
        val key = java.security.KeyFactory.getInstance("RSA").generatePublic(java.security.spec.X509EncodedKeySpec(der))
        val cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(javax.crypto.Cipher.ENCRYPT_MODE, key) }
        val keyId = java.security.MessageDigest.getInstance("SHA-256").digest(der).take(8).joinToString("") { "%02x".format(it) }
        CardDataCipherResult(java.util.Base64.getEncoder().encodeToString(cipher.doFinal(data.toByteArray())), keyId)
    }
}

/** Creates a binding from encrypted card data; the payer's [oauthToken] and the merchant's [serviceToken] go in the request's headers. */
class NewCardBindingRequest(
    oauthToken: String,
    serviceToken: String?,
    private val encryptedData: String,
    private val keyId: String,
    private val maxAttempts: Int?,
) : Request("bindings/v2.0/bindings") {
    override fun params(): JSONObject = JSONObject().put("card_data_encrypted", encryptedData).put("hash_algo", "SHA256")
        .put("key_id", keyId).put("max_attempts", maxAttempts)
}

/** Starts the verification of the binding [bindingId] for the merchant [merchantId]. */
class VerifyBindingRequest(bindingId: String, merchantId: String?) :
    NetworkRequest2("verify_binding", ParamsMap().putString("binding_id", bindingId).putOptionalString("merchant_id", merchantId))

/** Asks the state of the verification [purchaseId] of the binding [bindingId]. */
class CheckVerificationRequest(bindingId: String, purchaseId: String) :
    NetworkRequest2("check_verification", ParamsMap().putString("binding_id", bindingId).putString("purchase_id", purchaseId))

class UnbindSbpTokenRequest(tokenId: String) : NetworkRequest2("unbind_sbp_token", ParamsMap().putString("sbp_token_id", tokenId))

/** Binds an SBP token through the bank that [redirectUrl] names. */
class BindSbpTokenRequest(redirectUrl: String) : NetworkRequest2("bind_sbp_token", ParamsMap().putString("redirect_url", redirectUrl))

/** Answers a bank's challenge ([guess]) for an SBP token, or asks for a new code when [resend]. */
class VerifySbpTokenRequest(sbpRedirectUri: String, verificationId: String, guess: String, method: ChallengeMethod, resend: Boolean) :
    NetworkRequest2(
        "verify_sbp_token",
        ParamsMap().putString("redirect_url", sbpRedirectUri).putString("verification_id", verificationId).putString("guess", guess)
            .putString("method", method.name).putBoolean("resend", resend),
    )
