/*
 * Bridges the Flutter method channel "payment_controller" to PaymentActivity and answers each call
 * with a JSON string. Both methods decode the call's string argument and build an OrderBuilder
 * from it. If an account is signed in, they open the payment screen for that account. The
 * order-payment call gets its answer from the first matching state on PaymentEventBus, and the
 * selection call gets its answer from a one-shot TankerSdk.paymentListener. paymentJob holds the
 * collector for the latest order payment. It is cancelled before a new order payment starts, when
 * no account exists, and on detach.
 */
package ru.yandex.mobile.gasstations.utils.flutter.plugins.payment

import plugin.ChannelPlugin as MethodChannelPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.Serializable
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import paymentevents.PaymentEventBus
import paymentevents.PaymentState
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.JsonConverter
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.models.data.OrderKind
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.models.data.Station
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.services.client.TankerClientApiFactory
import ru.elranor.android.sdk.navigator.models.response.StationInfo
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentActivity
import ru.elranor.android.sdk.navigator.view.views.payment.PaymentScreenParams
import ru.elranor.utils.extensions.withErrorHandling
import scope.ApplicationScope

/**
 * applicationScope supplies the coroutine scope that the payment-state collector is launched in,
 * so the collector is not tied to this method call.
 */
class PaymentPlugin(private val applicationScope: ApplicationScope) :
    MethodChannelPlugin("payment_controller"), MethodChannel.MethodCallHandler {
    /**
     * The collector for the latest order-payment call; replacing it cancels the earlier one, so at
     * most one collector from this plugin answers a result.
     */
    private var paymentJob: Job? = null

    companion object {
        /**
         * Method names the Flutter side invokes; any other name, or a call whose argument is not a
         * String, gets no handling from the matching branch.
         */
        private const val PAYMENT_PRESENT_CONTROLLER = "present_payment_controller"
        private const val PAYMENT_PRESENT_PAYMENT_SELECT_DIALOG = "present_payment_select_dialog"
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        super.onAttachedToEngine(binding)
        // Routes calls on this plugin's channel to onMethodCall until detach clears it.
        channel().setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Cancelling first stops a pending collector from answering a result after the engine lets
        // go of the channel.
        paymentJob?.cancel()
        channel().setMethodCallHandler(null)
        super.onDetachedFromEngine(binding)
    }

    /**
     * A non-String argument makes the whole let block skip, so such a call receives no reply at
     * all.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        (call.arguments as? String)?.let { json ->
            when (call.method) {
                PAYMENT_PRESENT_CONTROLLER -> {
                    // runCatching turns a JSON parse exception into null, and the safe cast does
                    // the same for a wrong type; either way the call falls through to
                    // notImplemented.
                    runCatching {
                        JsonConverter.instance.fromJson(json, OrderBuilder::class.java) as? OrderBuilder
                    }.getOrNull()?.let { orderBuilder ->
                        val orderId = orderBuilder.orderId

                        paymentJob?.cancel()
                        // The collector keeps only states for this orderId, maps them to a
                        // PaymentPluginResult and serializes it. take(1) then answers the result
                        // exactly once and ends the collection. For example, Canceled with message
                        // "m" becomes a Cancel result with errorDescription "m".
                        paymentJob = PaymentEventBus.paymentStates
                            .filter({ it.orderId == orderId })
                            .map({
                                // Any other PaymentState maps to null and is dropped by
                                // mapNotNull, so the collector keeps waiting for Canceled, Failure
                                // or Success.
                                when (it) {
                                    is PaymentState.Canceled -> {
                                        PaymentPluginResult(
                                            status = PaymentPluginResult.Status.Cancel,
                                            errorDescription = it.message
                                        )
                                    }
                                    is PaymentState.Failure -> {
                                        PaymentPluginResult(
                                            status = PaymentPluginResult.Status.Failure,
                                            errorDescription = it.errorMessage
                                        )
                                    }
                                    is PaymentState.Success -> {
                                        PaymentPluginResult(
                                            status = PaymentPluginResult.Status.Success,
                                            billingOrderId = it.billingOrderId,
                                            isThreeDSCheckingRequested = it.isThreeDSCheckingRequested
                                        )
                                    }
                                    else -> null
                                }
                            })
                            .mapNotNull({ paymentPluginResult ->
                                paymentPluginResult?.run {
                                    // The reply is a JSON string, not a map, so the Flutter side
                                    // must decode it.
                                    JsonConverter.instance.toJson(paymentPluginResult)
                                }
                            })
                            .take(1)
                            .onEach { res -> result.success(res) }
                            .withErrorHandling()
                            .launchIn(applicationScope.coroutineScope())

                        // The collector is launched before the screen starts, and the screen's
                        // outcome arrives only through the event bus.
                        val account = AuthProviderImpl.account
                        if (account != null) {
                            TankerSdk.applicationContext.startActivity(
                                PaymentActivity.intentHelper.createIntent(
                                    TankerSdk.applicationContext,
                                    PaymentScreenParams.OrderPay(orderBuilder),
                                    account,
                                    TankerClientApiFactory.baseUrl()
                                )
                            )
                        } else {
                            // Without an account no screen opens, so the collector is cancelled
                            // and the call is answered at once with a Cancel result. This path
                            // reports success, not a channel error.
                            paymentJob?.cancel()
                            result.success(
                                JsonConverter.instance.toJson(
                                    PaymentPluginResult(
                                        status = PaymentPluginResult.Status.Cancel,
                                        errorDescription = "No signed-in account"
                                    )
                                )
                            )
                        }
                    } ?: result.notImplemented()
                }

                // Builds a minimal order that carries only the station id and the order kind, for
                // the screen to choose a payment against.
                PAYMENT_PRESENT_PAYMENT_SELECT_DIALOG -> {
                    runCatching {
                        JsonConverter.instance.fromJson(
                            json,
                            SelectPaymentDialogArguments::class.java
                        ) as? SelectPaymentDialogArguments
                    }.getOrNull()?.let { arguments ->
                        val orderBuilder = OrderBuilder().apply {
                            // Only the id is set on the station; its other fields keep the
                            // defaults from Station().
                            val station = Station().apply {
                                id = arguments.stationId
                            }
                            stationInfo = StationInfo(station)
                            orderKind = arguments.orderKind
                        }
                        // Replaces any earlier callback, so the most recent dialog call receives
                        // the chosen payment, serialized to JSON; answered once, it lets go, as a
                        // later choice in the station SDK's lists is no answer to this call.
                        TankerSdk.paymentListener = { payment: Payment ->
                            TankerSdk.paymentListener = null
                            val serialized = JsonConverter.instance.toJson(payment)
                            result.success(serialized)
                        }
                        val account = AuthProviderImpl.account
                        if (account != null) {
                            TankerSdk.applicationContext.startActivity(
                                PaymentActivity.intentHelper.createIntent(
                                    TankerSdk.applicationContext,
                                    PaymentScreenParams.SelectPayment(
                                        orderBuilder
                                    ),
                                    account,
                                    TankerClientApiFactory.baseUrl()
                                )
                            )
                        } else {
                            // Clears the listener just set, so a later payment choice cannot
                            // answer this call again. This path reports a channel error with code
                            // "no_account", unlike the Cancel result the order-payment branch
                            // sends.
                            TankerSdk.paymentListener = null
                            result.error("no_account", "No signed-in account", null)
                        }
                    } ?: result.notImplemented()
                }

                else -> result.notImplemented()
            }
        }
    }


    /**
     * Arguments decoded from the selection call's JSON; private setters keep other code from
     * changing the fields once decoded.
     */
    class SelectPaymentDialogArguments : Serializable {
        var stationId: String? = null
            private set

        var orderKind: OrderKind? = null
            private set

        /**
         * Two instances are equal when both stationId and orderKind are equal, and null equals
         * null.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is SelectPaymentDialogArguments) return false

            if (stationId != other.stationId) return false
            if (orderKind != other.orderKind) return false

            return true
        }

        override fun hashCode(): Int {
            // Kotlin's hashCode on a null value returns 0, so two null fields give 31 * 0 + 0 = 0.
            // This keeps the hash consistent with equals.
            var result = stationId.hashCode()
            result = 31 * result + orderKind.hashCode()
            return result
        }

        override fun toString(): String =
            "SelectPaymentDialogArguments(stationId=$stationId, orderKind=$orderKind)"

    }
}
