// Stand-in for Google Pay's client library (com.google.android.gms:play-services-wallet), which the
// registry this build resolves from (Maven Central) does not serve: 19.2.1 was asked for and not
// found, and the local package list names it nowhere. Only the members that the station SDK calls. It is a payment service, so
// it is not rebuilt: the device never reports Google Pay as ready and no payment sheet opens, unless a test's own
// call to Wallet.payerPays sets what the payer's device would do: then the readiness check answers true and
// AutoResolveHelper.resolveTask starts the sheet for a result (an intent carrying PaymentData.EXTRA_PAYMENT_DATA,
// the card the payer picks), which the test answers with Robolectric's shadowOf(activity).receiveResult.
package com.google.android.gms.wallet

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object WalletConstants {
    const val ENVIRONMENT_PRODUCTION = 1
    const val ENVIRONMENT_TEST = 3
}

object Wallet {
    class WalletOptions private constructor(val environment: Int) {
        class Builder {
            private var environment = WalletConstants.ENVIRONMENT_PRODUCTION
            fun setEnvironment(environment: Int) = apply { this.environment = environment }
            fun build() = WalletOptions(environment)
        }
    }

    @JvmStatic
    fun getPaymentsClient(context: Context, options: WalletOptions) = PaymentsClient()

    /** The PaymentData JSON that the payer's sheet answers with; null (the default): Google Pay is not ready. */
    @Volatile
    internal var payerChoice: String? = null

    /** Test only: the payer's device offers Google Pay, and its sheet pays with [token] of a [cardNetwork] card. */
    fun payerPays(token: String, cardNetwork: String) {
        payerChoice = org.json.JSONObject().put("paymentMethodData", org.json.JSONObject()
            .put("tokenizationData", org.json.JSONObject().put("token", token))
            .put("info", org.json.JSONObject().put("cardNetwork", cardNetwork))).toString()
    }

    /** Test only: back to the default, Google Pay never ready. */
    fun reset() {
        payerChoice = null
    }
}

/** Answers that Google Pay is not ready, and fails any payment sheet request, unless Wallet.payerPays was called. */
class PaymentsClient internal constructor() {
    fun isReadyToPay(request: IsReadyToPayRequest): Task<Boolean> = Tasks.forResult(Wallet.payerChoice != null)
    fun loadPaymentData(request: PaymentDataRequest): Task<PaymentData> = Wallet.payerChoice?.let { Tasks.forResult(PaymentData(it)) }
        ?: Tasks.forException(IllegalStateException("Google Pay is not available"))
}

class IsReadyToPayRequest private constructor(val json: String) {
    companion object {
        @JvmStatic
        fun fromJson(json: String) = IsReadyToPayRequest(json)
    }
}

class PaymentDataRequest private constructor(val json: String) {
    companion object {
        @JvmStatic
        fun fromJson(json: String) = PaymentDataRequest(json)
    }
}

/** A payment sheet's answer, carried in the result intent as JSON. */
class PaymentData internal constructor(private val json: String) {
    fun toJson(): String = json

    companion object {
        const val EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.PaymentData"

        @JvmStatic
        fun getFromIntent(intent: Intent): PaymentData? = intent.getStringExtra(EXTRA_PAYMENT_DATA)?.let(::PaymentData)
    }
}

object AutoResolveHelper {
    const val ACTION_PAYMENT_SHEET = "com.google.android.gms.wallet.PAYMENT_SHEET"

    /** Opens the sheet for a result when the task holds the payer's PaymentData; a failed task is left unresolved, no result comes back. */
    @JvmStatic
    fun <T> resolveTask(task: Task<T>, activity: Activity, requestCode: Int) {
        val data = (if (task.isSuccessful) task.result else null) as? PaymentData ?: return
        activity.startActivityForResult(Intent(ACTION_PAYMENT_SHEET).putExtra(PaymentData.EXTRA_PAYMENT_DATA, data.toJson()), requestCode)
    }
}
