/*
 * Bridges Flutter method-channel calls to the payment SDK. initialize parses a JSON configuration
 * and builds the kit. startPayment, bindCard and bindSbpToken then use that kit to create an SDK
 * intent and open it inside YxPaymentActivity. Before each screen opens, the matching result flow
 * from screens is collected, and every emission is sent back through the call's Result as a map.
 */
package ru.yandex.yx_payment.api

import android.content.Context

import com.yandex.payment.sdk.core.data.PaymentMethod
import com.yandex.payment.sdk.core.data.PaymentToken
import com.yandex.payment.sdk.ui.bind.BindCardActivity

import io.flutter.plugin.common.MethodChannel

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

import java.util.concurrent.CancellationException

import ru.yandex.yx_payment.api.error.YxPaymentError
import ru.yandex.yx_payment.data.JsonConverter
import ru.yandex.yx_payment.model.dto.YxPaymentKitArguments
import ru.yandex.yx_payment.model.dto.YxPaymentKitConfiguration
import ru.yandex.yx_payment.ui.YxPaymentActivity
import ru.yandex.yx_payment.ui.YxPaymentScreenParams
import ru.yandex.yx_payment.utils.handleErrors as catchError

import paymentkit.YxPaymentKitManager
import paymentkit.YxPaymentScreens
import kitfactory.PaymentKitFactory
import paymentdeps.PaymentDeps

internal class YxPaymentKitManagerImpl(
    private val context: Context,
    private val paymentDeps: PaymentDeps,
    private val screens: YxPaymentScreens
) : YxPaymentKitManager {
    /**
     * Null until initialize succeeds; while it is null, the screen-opening calls reply
     * UninitializedError.
     */
    private var paymentKit: com.yandex.payment.sdk.PaymentKit? = null
    private var configuration: YxPaymentKitConfiguration? = null
    /**
     * The single active result collection; opening a new screen or calling cancel stops the
     * previous one.
     */
    private var job: Job? = null
    private val kitFactory = PaymentKitFactory

    override fun initialize(arguments: Any?, res: MethodChannel.Result) {
        // A non-string argument yields null here and takes the failure branch.
        val json = runCatching { arguments as? String }.getOrNull()
        (if (json != null) {
            // The !! turns a null returned by Gson into a failure.
            runCatching { JsonConverter.gson.fromJson(json, YxPaymentKitConfiguration::class.java)!! }
        } else {
            // Any parse failure, including a non-string argument, is answered by the outer
            // onFailure with ParseArgumentsError. onSuccess returns this same Result, so a
            // kit-creation failure is answered only by the inner EmptyArgumentsError handler.
            Result.failure<YxPaymentKitConfiguration>(YxPaymentError.InvalidArgumentsError)
        }).onSuccess { config ->
            runCatching { kitFactory.create(context, config) }
                .onSuccess {
                    // Kit and configuration are stored only when creation succeeds, so a failed
                    // re-initialize keeps the previous ones.
                    paymentKit = it
                    configuration = config
                    res.success(null)
                }
                .onFailure { sendError(res, YxPaymentError.EmptyArgumentsError) }
        }.onFailure { sendError(res, YxPaymentError.ParseArgumentsError) }
    }

    override fun startPayment(arguments: Any?, res: MethodChannel.Result) {
        paymentKit?.let { kit ->
            val json = runCatching { arguments as? String }.getOrNull()
            (if (json != null) {
                runCatching { JsonConverter.gson.fromJson(json, YxPaymentKitArguments::class.java)!! }
            } else {
                Result.failure<YxPaymentKitArguments>(YxPaymentError.InvalidArgumentsError)
            }).onSuccess { args ->
                runCatching {
                    // A null option gives a null method. Sbp becomes NewSbpToken only when the
                    // stored configuration enables it: isSbpNewTokenEnabled true gives
                    // NewSbpToken, while false or no configuration gives Sbp.
                    val paymentMethod = args.option?.let {
                        when (it) {
                            YxPaymentKitArguments.PaymentOption.Sbp -> {
                                val sbpNewTokenEnabled =
                                    configuration?.isSbpNewTokenEnabled ?: false
                                if (sbpNewTokenEnabled) {
                                    PaymentMethod.NewSbpToken
                                } else PaymentMethod.Sbp
                            }
                        }
                    }
                    val intent = kit.createSbpPaymentIntent(PaymentToken(args.token), paymentMethod)
                    // Collection starts before the activity is launched, so results from the
                    // screen have a listener. A throw from intent creation or from the launch
                    // replies InvalidArgumentsError.
                    observeResult(screens.paymentResults, res)
                    context.startActivity(
                        YxPaymentActivity.createIntent(
                            context,
                            intent,
                            YxPaymentScreenParams.Payment
                        )
                    )
                }.onFailure {
                    sendError(res, YxPaymentError.InvalidArgumentsError)
                }
            }.onFailure {
                sendError(res, YxPaymentError.ParseArgumentsError)
            }
        } ?: sendError(res, YxPaymentError.UninitializedError)

    }

    override fun bindCard(res: MethodChannel.Result) {
        // Exceptions from intent creation or from the launch are not caught in this method.
        paymentKit?.let { kit ->
            observeResult(screens.bindCardResults, res)
            val intent = kit.createBindCardIntent(BindCardActivity::class.java)
            context.startActivity(
                YxPaymentActivity.createIntent(
                    context,
                    intent,
                    YxPaymentScreenParams.BindCard
                )
            )
        } ?: sendError(res, YxPaymentError.UninitializedError)
    }

    override fun bindSbpToken(arguments: Any?, res: MethodChannel.Result) {
        paymentKit?.let { kit ->
            val text = arguments as? String ?: ""
            observeResult(screens.bindSbpTokenResults, res)
            // A non-string argument reaches createRedirectIntent as an empty string.
            val intent = kit.createRedirectIntent(text)
            context.startActivity(
                YxPaymentActivity.createIntent(
                    context,
                    intent,
                    YxPaymentScreenParams.BindSbpToken
                )
            )
        } ?: sendError(res, YxPaymentError.UninitializedError)
    }

    override fun cancel() {
        // Only stops result collection; this call sends no reply to the pending Result.
        job?.cancel()
    }

    private fun observeResult(flow: Flow<*>, res: MethodChannel.Result) {
        job?.cancel()
        // Each emitted object is written to JSON by Gson and read back as a Map so it can cross
        // the method channel. The flow runs in the scope from paymentDeps.
        job = flow
            .map {
                JsonConverter.gson.fromJson(
                    JsonConverter.gson.toJson(it),
                    Map::class.java
                )!! as Map<String, Any?>
            }
            .onEach { res.success(it) }
            .catchError {
                // Cancellation caused by replacing or cancelling the job is not reported; any
                // other failure replies ResponseJsonEncodingError.
                if (it is CancellationException) return@catchError
                sendError(res, YxPaymentError.ResponseJsonEncodingError)
            }
            .launchIn(paymentDeps.scope())
    }

    companion object {

        fun sendError(result: MethodChannel.Result, error: YxPaymentError) {
            // Sends the error's code and message with no details.
            result.error(error.code, error.message, null)
        }
    }
}
