package com.yandex.plus.pay.common.internal.google

import android.util.Base64
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.api.google.BillingError
import com.yandex.plus.pay.api.google.model.BillingResponse
import com.yandex.plus.pay.internal.feature.inapp.google.BillingAction
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import java.io.IOException
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

internal fun String.productIdList(): List<String> = listOf(this)

internal fun UserState.userId(): String? = uid

/** A failing Google Play answer to [action] as the facade's error. */
internal fun BillingResponse.toBillingError(action: BillingAction): BillingError = BillingError.Store(
    copy(debugMessage = "${action.actionName}: $debugMessage")
)

/** Where billing failures are reported for diagnostics. */
internal fun interface GooglePlayDiagnostic {
    fun onBillingError(errorMessage: String, productIds: List<String>)

    /** Google Play products that offers name and the store does not know, priced in [currency]. */
    fun reportUnknownProducts(currency: String?, productIds: List<String>) = onBillingError("Unknown products ($currency)", productIds)
}

internal class DiagnosticReporter(private val diagnostic: GooglePlayDiagnostic, private val logger: Logger) {
    fun report(error: BillingError, productIds: List<String>) {
        logger.error(PayCoreLogTag.IN_APP_PAYMENT, "Billing error ${error.message} for $productIds", null)
        diagnostic.onBillingError(error.message, productIds)
    }
}

/** Turns Google Play's purchases into the SDK's purchase data. */
internal class PurchaseMapper

/**
 * Whether [signature] (Base64) is the app's RSA signature of [signedData], checked with the app's
 * Base64 X.509 [base64PublicKey], as Google Play signs purchases.
 */
@Throws(IOException::class)
internal fun verifySignature(base64PublicKey: String, signedData: String, signature: String): Boolean {
    if (signedData.isEmpty() || base64PublicKey.isEmpty() || signature.isEmpty()) return false
    val key = try {
        KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
    } catch (e: Exception) {
        throw IOException("Invalid key specification: $e")
    }
    val signatureBytes = try {
        Base64.decode(signature, Base64.DEFAULT)
    } catch (e: IllegalArgumentException) {
        return false
    }
    return Signature.getInstance("SHA1withRSA").run {
        initVerify(key)
        update(signedData.toByteArray())
        verify(signatureBytes)
    }
}
