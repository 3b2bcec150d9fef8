/*
 * Starts payments for an order. Each pay variant subscribes a listener on the event bus and
 * registers the bus and state under the token string. It then marks the state InProgress and sends
 * results through the state's callback proxy into a PaymentCompletionCallback. payment and
 * synchronizer are lateinit, so they must be assigned before pay or sbpTokenPay is called, or
 * Kotlin throws UninitializedPropertyAccessException. sbpTokenPay skips the bus and goes through
 * the synchronizer.
 */
package com.yandex.payment.sdk.model

import com.yandex.payment.sdk.core.data.OrderInfo
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.data.PaymentMethod
import com.yandex.payment.sdk.core.data.PaymentToken
import com.yandex.payment.sdk.core.impl.InternalPaymentApi
import com.yandex.xplat.payment.sdk.NewCard
import com.yandex.xplat.payment.sdk.PaymentRequestSynchronizer
import paymentresult.PollingResultConverter
import paymentresult.ResultCallback
import com.yandex.payment.sdk.core.utils.runOnUiThread
import paystate.PaymentCompletionCallback
import paystate.PaymentEventBus
import paystate.PaymentEventListener
import paystate.PaymentState
import registry.ActivityDrawables
import paymentapi.BindCardContract
import paymentmodel.PaymentOutcome

internal class PaymentCoordinator(
    private val paymentToken: PaymentToken,
    private val orderInfo: OrderInfo,
    private val api: BindCardContract,
    private val eventBus: PaymentEventBus,
    private val payState: PaymentState,
) {

    private val isPaymentToken = paymentToken.token.startsWith("payment:")
    lateinit var payment: BindCardContract.Payment
    lateinit var synchronizer: PaymentRequestSynchronizer
    private var isProcessing: Boolean = false

    fun pay(
        method: PaymentMethod,
        cvnProvider: (BindCardContract) -> Unit,
        cvn: String?,
        completion: ResultCallback<PaymentOutcome, PaymentKitError>,
    ) {
        // The listener's action calls cvnProvider with the api, which lets the caller supply a CVN
        // when the bus asks for one.
        eventBus.subscribe(PaymentEventListener(completion) { cvnProvider(api) })
        ActivityDrawables.register(paymentToken.token, eventBus to payState)
        val payment = this.payment
        val callback = PaymentCompletionCallback(completion, eventBus)
        payState.status = PaymentState.Status.InProgress
        // The proxy's delegate is replaced before payment.pay, so results from this call reach
        // this completion and any earlier delegate stops receiving them.
        val proxy = payState.callbackProxy
        proxy.delegate = callback
        payment.pay(method, cvn, proxy)
    }

    fun pay(card: NewCard, cvn: String?, completion: ResultCallback<PaymentOutcome, PaymentKitError>) {
        // For a new card the listener's action is empty, so no CVN provider is invoked.
        eventBus.subscribe(PaymentEventListener(completion) {})
        ActivityDrawables.register(paymentToken.token, eventBus to payState)
        val payment = this.payment
        val callback = PaymentCompletionCallback(completion, eventBus)
        payState.status = PaymentState.Status.InProgress
        val proxy = payState.callbackProxy
        proxy.delegate = callback
        // The payment starts in NewCard mode before the card data is submitted; the cast requires
        // api to be an InternalPaymentApi and throws ClassCastException otherwise.
        payment.pay(PaymentMethod.NewCard, cvn, proxy)
        (api as InternalPaymentApi).submitNewCard(card)
    }

    fun sbpTokenPay(tokenId: String, tag: String, completion: ResultCallback<ChallengeResult, PaymentKitError>) {
        // Challenge steps arrive through DefaultChallengeCallback. The final polling result comes
        // as Completed, and errors come through onError, both on the UI thread.
        synchronizer.payWithSbpToken(
            tokenId,
            tag,
            DefaultChallengeCallback(completion)
        ).then { challengeResult ->
            runOnUiThread {
                // PollingResultConverter turns the synchronizer's polling result into the value
                // carried by Completed.
                completion.onSuccess(
                    ChallengeResult.Completed(
                        PollingResultConverter.convert(challengeResult)
                    )
                )
            }
        }.failed {
            runOnUiThread {
                // Any failure is converted through PaymentKitError.from before it reaches the
                // caller.
                completion.onError(PaymentKitError.from(it))
            }
        }
    }
}
