/*
 * Handles card payments through Google Pay for one Context. Construction fixes production wallet
 * options, the card network list and a gateway tokenization spec, then starts a readiness check
 * whose listener receives this instance. requestPayment builds the request JSON from a price and a
 * GooglePayResponse and launches it under request code 991. The host Activity must forward its
 * onActivityResult here, where the token and card network are parsed and passed to onCompleted, or
 * onCanceled is called. isReady, isProcessing and resultFlow are public state that this class
 * itself never writes.
 */
package ru.elranor.android.sdk.navigator.services.goggle

import ru.elranor.android.sdk.navigator.analytics.Analytics
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Base64
import android.util.Log
import com.google.android.gms.common.api.Status
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.response.GooglePayResponse
import ru.elranor.android.sdk.navigator.models.response.GooglePayResponseType
import ru.yandex.mobile.gasstations.R

class GooglePay @Throws(JSONException::class) constructor(
    private val context: Context
) {

    /**
     * Receives the Base64 token and the card network name from parsePaymentResult, and the default
     * ignores both, so callers must set it before paying.
     */
    var onCompleted: (token: String, cardNetwork: String) -> Unit = { _, _ -> }
    var onCanceled: () -> Unit = { }
    var isReady: Boolean = false
    var isProcessing: Boolean = false
    private val walletOptions: Wallet.WalletOptions
    private val allowedCardNetworks: JSONArray
    private val tokenizationSpecification: JSONObject
    /**
     * Replay 1 with DROP_OLDEST means an emit never suspends. A new collector sees only the latest
     * value, and an unread older value is replaced.
     */
    internal val resultFlow = MutableSharedFlow<Any>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    companion object {

        // Returns an instance only when Play services report SUCCESS. Any Throwable from the check
        // or from the constructor, which is declared to throw JSONException, is recorded to
        // Analytics and leads to null, so callers must handle a null result.
        fun createIfAvailable(context: Context): GooglePay? {
            try {
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) return GooglePay(context)
            } catch (e: Throwable) {
                Analytics.recordException(GooglePay::class.java.simpleName, e)
            }
            return null
        }

        // Returns null only when the intent carries no PaymentData. JSON that lacks
        // paymentMethodData, tokenizationData.token or info.cardNetwork throws JSONException
        // instead, which onActivityResult catches.
        fun parsePaymentResult(data: Intent): Pair<String, String>? {
            val paymentData = PaymentData.getFromIntent(data)
            val paymentInformation = paymentData?.toJson() ?: return null
            val paymentMethodData = JSONObject(paymentInformation).getJSONObject("paymentMethodData")
            val tokenJSON = paymentMethodData.getJSONObject("tokenizationData").getString("token")
            val cardNetwork = paymentMethodData.getJSONObject("info").getString("cardNetwork")

            // The token text is UTF-8 encoded and then Base64 encoded with NO_WRAP, so the result
            // has no line breaks. For example, the token text {} becomes e30=.
            val token1 = tokenJSON.toByteArray(Charsets.UTF_8)
            val token2 = Base64.encodeToString(token1, Base64.NO_WRAP)

            return token2 to cardNetwork
        }
    }

    init {
        // Only the production environment is set, and both the readiness check and payment
        // requests reuse these options.
        walletOptions = Wallet.WalletOptions.Builder().also { builder ->
            builder.setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
        }.build()

        allowedCardNetworks = JSONArray().apply {
            put("MIR")
        }

        tokenizationSpecification = JSONObject().apply {
            put("type", "PAYMENT_GATEWAY")
            put("parameters", JSONObject().apply {
                put("gateway", "payture")
                put("gatewayMerchantId", "YOUR_GATEWAY_MERCHANT_ID")
            })
        }
        // This call comes last in init because buildCardPaymentMethod reads allowedCardNetworks,
        // which must already be assigned.
        checkIsReadyToPay()
    }

    /**
     * Each call builds a new object, so requestPayment can add a tokenizationSpecification to its
     * copy without touching the one sent in the readiness check. Both accept the PAN_ONLY and
     * CRYPTOGRAM_3DS auth methods.
     */
    private fun buildCardPaymentMethod(): JSONObject {
        return JSONObject().apply {
            put("type", "CARD")
            put("parameters", JSONObject().apply {
                put(
                    "allowedAuthMethods", JSONArray().apply {
                        put("PAN_ONLY")
                        put("CRYPTOGRAM_3DS")
                    })
                put("allowedCardNetworks", allowedCardNetworks)
            })
        }
    }

    fun requestPayment(
        activity: Activity,
        price: Double?,
        googlePay: GooglePayResponse,
    ) {

        val transaction = JSONObject().apply {
            // Double.toString keeps the decimal form, so 1500.0 is sent as the text "1500.0".
            put("totalPrice", price.toString())
            put("totalPriceStatus", "FINAL")
            put("currencyCode", "RUB")
        }

        val cardPaymentMethod = buildCardPaymentMethod()


        // Gateway reuses the spec built in init. Direct builds a DIRECT ECv2 spec from the
        // supplied public key, and a missing key throws out of requestPayment before any request
        // is sent.
        val tokenizationSpecification = when(googlePay.type) {
            GooglePayResponseType.Gateway -> this.tokenizationSpecification
            GooglePayResponseType.Direct -> {
                val publicKey = googlePay.publicKey ?: throw Throwable("Empty publicKey for GooglePay direct")
                JSONObject().apply {
                    put("type", "DIRECT")
                    put("parameters", JSONObject().apply {
                        put("protocolVersion", "ECv2")
                        put("publicKey", publicKey)
                    })
                }
            }
        }
        cardPaymentMethod.put("tokenizationSpecification", tokenizationSpecification)

        val paymentDataRequestJson = JSONObject().apply {
            put("apiVersion", 2)
            put("apiVersionMinor", 0)
            put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod))
            put("transactionInfo", transaction)
            put("merchantInfo", JSONObject().apply {
                put("merchantName", context.getString(R.string.tanker_title))
            })
        }

        val request = PaymentDataRequest.fromJson(paymentDataRequestJson.toString())
        // The payments client is bound to the given activity, so AutoResolveHelper shows the
        // payment sheet there and delivers the outcome to that activity's onActivityResult.
        val task = Wallet.getPaymentsClient(activity, walletOptions).loadPaymentData(request)
        // The result comes back to onActivityResult with request code 991
        AutoResolveHelper.resolveTask(task, activity, 991)
    }

    /**
     * Any other request code is ignored, so the host may forward every result here. With RESULT_OK
     * and a null intent, or when parsing returns null, neither callback runs. Parse errors are
     * recorded and end in onCanceled.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            991 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> data?.let { intent ->
                        try {
                            parsePaymentResult(intent)?.let {
                                onCompleted(it.first, it.second)
                            }
                        } catch (error: Throwable) {
                            Analytics.recordException(GooglePay::class.java.simpleName, error)
                            onCanceled()
                        }
                    }

                    Activity.RESULT_CANCELED -> onCanceled()

                    // Resolution failed; the error status is carried in the intent
                    1 -> {
                        // onCanceled runs only when the status extra is present, and without it no
                        // callback is called.
                        data?.getParcelableExtra<Status>("com.google.android.gms.common.api.AutoResolveHelper.status")?.let { status ->
                            Log.e(
                                TankerSdk::class.java.simpleName,
                                "Google Pay error status ${status.statusCode} = ${status.statusMessage}"
                            )
                            onCanceled()
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the card method without a tokenization spec, using a client built from the stored
     * context rather than an activity. The answer goes to ReadyCompleteListener, and a null task
     * leaves no listener attached.
     */
    internal fun checkIsReadyToPay() {
        val isReadyToPayRequestJson = JSONObject().apply {
            put("apiVersion", 2)
            put("apiVersionMinor", 0)
            put("allowedPaymentMethods", JSONArray().put(buildCardPaymentMethod()))
        }
        val request = IsReadyToPayRequest.fromJson(isReadyToPayRequestJson.toString())
        val task = Wallet.getPaymentsClient(context, walletOptions).isReadyToPay(request)
        if (task != null) {
            task.addOnCompleteListener(ReadyCompleteListener(this))
        }
    }

}
