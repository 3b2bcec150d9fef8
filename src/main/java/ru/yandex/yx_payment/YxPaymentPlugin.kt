/*
 * Connects the payment channel to a payment kit manager for as long as the plugin is attached to
 * an engine. Attaching creates a main-thread scope and a manager built on it, then routes each
 * method call by name. Detaching cancels the manager's work and the scope, then clears both
 * fields.
 */
package ru.yandex.yx_payment

import di.YxPaymentDependencies
import io.flutter.embedding.engine.plugins.FlutterPlugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import paymentdeps.PaymentDeps
import paymentkit.YxPaymentKitManager
import paymentkit.YxPaymentScreens
import plugin.ChannelPlugin
import ru.yandex.yx_payment.api.YxPaymentKitManagerImpl

/**
 * The payment kit's channel ("yx_payment"): initialize, startPayment, bindCard, bindSbpToken and
 * cancel go to the payment kit's manager, which answers each.
 */
class YxPaymentPlugin : ChannelPlugin("yx_payment") {
    private var scope: CoroutineScope? = null
    private var manager: YxPaymentKitManager? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        super.onAttachedToEngine(binding)
        // SupervisorJob keeps one failing child from cancelling its sibling coroutines in this
        // scope.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main).also { scope = it }
        val manager = YxPaymentKitManagerImpl(
            binding.applicationContext,
            PaymentDeps(scope),
            YxPaymentScreens(YxPaymentDependencies.yxPaymentsObservables),
        ).also { manager = it }
        // Only "cancel" is answered here, with null after the manager cancels. For every other
        // known method, the manager answers through result.
        channel.setMethodCallHandler { call, result ->
            when (call.method) {
                "initialize" -> manager.initialize(call.arguments, result)
                "startPayment" -> manager.startPayment(call.arguments, result)
                "bindCard" -> manager.bindCard(result)
                "bindSbpToken" -> manager.bindSbpToken(call.arguments, result)
                "cancel" -> manager.cancel().also { result.success(null) }
                else -> result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        manager?.cancel()
        scope?.cancel()
        // Both fields are cleared so that a later attach builds a fresh scope and manager.
        manager = null
        scope = null
        super.onDetachedFromEngine(binding)
    }
}
