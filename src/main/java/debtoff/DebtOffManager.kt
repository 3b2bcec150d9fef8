package debtoff

import android.app.Activity
import com.yandex.payment.sdk.PaymentFactory
import com.yandex.plus.core.config.Environment
import com.yandex.payment.sdk.core.data.Merchant
import com.yandex.payment.sdk.core.data.Payer
import com.yandex.payment.sdk.core.data.PaymentToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import ru.elranor.android.sdk.navigator.models.data.TankerPaymentSdkSettings
import paymentfacade.toPaymentSdkEnvironment

/**
 * The payment of a debt (DebtOffActivity): select keeps the payment settings of the order to pay
 * and reports the choice on paymentStatus; startPayment opens the payment SDK's screen for the
 * order's purchase token in the debt-off activity, whose result comes back as request 10.
 */
class DebtOffManager {

    var activity: Activity? = null

    /** A payment choice made: the screens then ask the server for the purchase token. */
    val paymentSelectEvents = MutableSharedFlow<Unit>(replay = 1)

    var paymentStatus: PaymentStatus? = null
        private set

    private var settings: TankerPaymentSdkSettings? = null

    fun select(settings: TankerPaymentSdkSettings) {
        this.settings = settings
        paymentStatus = PaymentStatus(paymentSelectEvents)
        // The payer picks the card on the payment SDK's own screen, so choosing the order is the choice.
        paymentSelectEvents.tryEmit(Unit)
    }

    fun startPayment(purchaseToken: String, orderId: String) {
        val activity = activity ?: return
        val settings = settings ?: return
        val payer = settings.payer
        val kit = PaymentFactory.Builder().context(activity).environment(Environment.PRODUCTION.toPaymentSdkEnvironment()).build().createPaymentKit(
            Payer(payer?.oauthToken, payer?.email, payer?.uid, null, null, null),
            Merchant(settings.serviceToken),
        )
        activity.startActivityForResult(kit.createTokenPaymentIntent(PaymentToken(purchaseToken), null), REQUEST_PAYMENT)
    }

    /** Forgets the choice and the settings. */
    fun reset() {
        settings = null
        paymentStatus = null
        paymentSelectEvents.resetReplayCache()
    }

    fun clear() = reset()

    class PaymentStatus(private val events: Flow<Unit>) {
        fun flow(): Flow<Unit> = events
    }

    companion object {
        const val REQUEST_PAYMENT = 10
    }
}
