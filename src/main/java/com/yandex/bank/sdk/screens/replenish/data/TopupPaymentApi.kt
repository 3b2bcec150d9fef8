package com.yandex.bank.sdk.screens.replenish.data

import android.net.Uri
import com.yandex.bank.sdk.network.Api
import com.yandex.bank.sdk.network.apiCall
import com.yandex.bank.sdk.screens.replenish.data.network.TopupPayRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import paymentsdk.PaymentApi
import paymentsdk.PaymentOutcome
import verification.Verification
import verification.VerificationStatusProviderImpl

/**
 * Pays a top-up's purchase with the chosen method on the bank's server, in [scope]; a card that its bank checks waits on
 * the check's page, which [verification] holds until the payment is reset.
 */
internal class TopupPaymentApi(
    private val api: Api,
    private val scope: CoroutineScope,
    private val verification: VerificationStatusProviderImpl,
) : PaymentApi {

    private var payment: Job? = null

    /** The failure callback of the running payment, until it answers: [reset] resumes its waiter with a cancellation. */
    @Volatile
    private var waiter: ((Throwable) -> Unit)? = null

    override fun startPayment(paymentToken: String, onPaymentSuccess: (PaymentOutcome) -> Unit, onPaymentFailure: (Throwable) -> Unit) =
        onPaymentSuccess(object : PaymentOutcome {
            override fun start(params: PaymentOutcome.Params, onPaymentSuccess: () -> Unit, onPaymentFailure: (Throwable) -> Unit) {
                waiter = onPaymentFailure
                payment = scope.launch {
                    val result = apiCall { api.payTopup(TopupPayRequest(paymentToken, params.paymentMethod.id)) }
                    waiter ?: return@launch
                    waiter = null
                    result.getOrNull()?.redirect3dsUrl?.let { verification.statusFlow.value = Verification.Status.Required(Uri.parse(it)) }
                    result.fold({ onPaymentSuccess() }, onPaymentFailure)
                }
            }

            override fun cancel() = reset()
        })

    override fun reset() {
        verification.statusFlow.value = null
        waiter?.also { waiter = null }?.invoke(CancellationException())
        payment?.cancel()
        payment = null
    }
}
