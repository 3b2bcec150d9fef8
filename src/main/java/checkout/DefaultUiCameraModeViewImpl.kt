/*
 * Declares the dependencies a checkout activity hands its screens: a logger, activity-result
 * handling, payment tracing, a router for payment results, and the checkout's coordinator and
 * screen router.
 */
package checkout

import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.ui.core.internal.navigation.PaymentResultRouter
import com.yandex.plus.pay.ui.core.internal.utils.PaymentActivityResultManager
import purchase.PlusPurchaseState

/** What a checkout activity hands its screens (KoinTarifficatorCheckoutDependencies). */
internal interface DefaultUiCameraModeViewImpl {
    fun logger(): Logger
    fun checkoutFlow(): PaymentActivityResultManager
    fun traceRecorder(): PaymentTrace
    fun getLocaleProvider(): PlusPurchaseState
    fun paymentsNavigator(): PaymentResultRouter
    fun checkoutViewModel(): TarifficatorCheckoutCoordinator
    fun checkoutRouter(): TarifficatorCheckoutRouter
}
