package paymentkit

import io.flutter.plugin.common.MethodChannel

/** The payment kit's calls as the Dart side makes them; each answers through its result. */
interface YxPaymentKitManager {
    fun initialize(arguments: Any?, res: MethodChannel.Result)
    fun startPayment(arguments: Any?, res: MethodChannel.Result)
    fun bindCard(res: MethodChannel.Result)
    fun bindSbpToken(arguments: Any?, res: MethodChannel.Result)
    fun cancel()
}
