/*
 * Hosts the payment flow as an activity whose screens are opened by the router of its payment
 * component. onCreate creates the flow's view model and watches PaymentEventBus for states of the
 * order being paid, marking the payment settled on cancel, failure or success. onDestroy reports a
 * cancellation if the activity finishes while still unsettled. The navigator is attached on resume
 * and removed on pause. Two activity-result launchers forward result codes to the router under
 * string keys. IntentHelper packs the parameters, account, environment data and base URL into the
 * starting intent, and the companion's getters read them back.
 */
package ru.elranor.android.sdk.navigator.view.views.payment

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import components.TipsSumChooserComponent
import components.TipsSumChooserComponentProvider
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ru.elranor.navigation.BaseRouterProvider
import di.WalletSubcomponentProvider
import wallet.DaggerWalletComponent
import paymentevents.PaymentEventBus
import paymentevents.PaymentState
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.di.components.payment.PaymentComponent
import ru.elranor.android.sdk.navigator.di.components.payment.buildPaymentComponent
import ru.elranor.android.sdk.navigator.models.data.ExternalEnvironmentData
import java.io.Serializable

/**
 * The host of the payment flow (checkout, payment-method choice, paying, validation, Google Pay):
 * its screens are dialogs over it, opened on the flow's router. An order payment that the user
 * leaves before it is settled is reported to PaymentEventBus as canceled.
 */
internal class PaymentActivity : BaseActivity(), TipsSumChooserComponentProvider, BaseRouterProvider,
    WalletSubcomponentProvider {

    /**
     * Built by a delegate; the router and params that the rest of the activity uses all come from
     * this component.
     */
    internal val paymentComponent: PaymentComponent by buildPaymentComponent()

    internal fun provide(): PaymentComponent = paymentComponent

    override fun getRouter() = paymentComponent.router

    /** The payment-method choice shows the wallet list (WalletView) on the flow's router. */
    override fun walletComponentBuilder(): DaggerWalletComponent.Builder =
        DaggerWalletComponent.builder().context(applicationContext).router(paymentComponent.router).walletActivity(this)

    /**
     * Registered as a property initializer, because result launchers must be registered before the
     * activity starts. The returned result code reaches the router under
     * LONG_DISTANCE_ACTION_RESULT for whichever screen subscribed to that key.
     */
    private val longDistanceResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        paymentComponent.router.sendResult("LONG_DISTANCE_ACTION_RESULT", it.resultCode)
    }

    /**
     * Works like longDistanceResult, but under the ACTION_WEB_SCREEN_RESULT key.
     */
    private val webActionResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        paymentComponent.router.sendResult("ACTION_WEB_SCREEN_RESULT", it.resultCode)
    }

    /** The order this host pays, if it pays one; set once its payment is settled. */
    private val paidOrderId: String?
        get() = (paymentComponent.params as? PaymentScreenParams.OrderPay)?.orderBuilder?.orderId
    /**
     * Starts false, and only a Canceled, Failure or Success state for the paid order sets it; it
     * is a plain field, so a recreated activity starts unsettled again.
     */
    private var settled = false

    override fun tipsSumChooserComponent() =
        TipsSumChooserComponent.Builder(paymentComponent.router, applicationContext)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flow's model opens its first screen (once, not again after recreation).
        ViewModelProvider(this, PaymentViewModel.PaymentViewModelFactory(
            this, paymentComponent.router, paymentComponent.params) { TankerSdk.sdkComponent.xivaClient })[PaymentViewModel::class.java]
        // Collected in lifecycleScope, so collection ends when the activity is destroyed.
        // paidOrderId is re-read for each state, and when this host pays no order the comparison
        // is made against null.
        PaymentEventBus.paymentStates
            .filter { it.orderId == paidOrderId }
            .onEach { state ->
                if (state is PaymentState.Canceled || state is PaymentState.Failure || state is PaymentState.Success) {
                    settled = true
                }
            }
            .launchIn(lifecycleScope)
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // Set here and removed in onPause, so navigation commands reach this activity only while
        // it is resumed.
        paymentComponent.router.setNavigator(PaymentNavigator(this, longDistanceResult, webActionResult))
    }

    override fun onPause() {
        paymentComponent.router.removeNavigator()
        super.onPause()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Google Pay's sheet, opened over this activity by GooglePay.requestPayment, answers here.
        TankerSdk.sdkComponent.googlePay.get()?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        val orderId = paidOrderId
        // Only a finishing activity reports, because a destroy caused by a configuration change
        // has isFinishing false. For example, if the user leaves the payment of order "42" before
        // any state arrives, settled is still false, so Canceled("42", null) is sent.
        if (isFinishing && !settled && orderId != null) {
            PaymentEventBus.send(PaymentState.Canceled(orderId, null))
        }
        super.onDestroy()
    }

    /** Builds the intent that starts the flow for [params] on behalf of [account]. */
    class IntentHelper internal constructor() {
        /**
         * The external environment data is read from TankerSdk when the intent is built, not taken
         * as a parameter. FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is
         * not an activity.
         */
        fun createIntent(
            context: Context,
            params: PaymentScreenParams,
            account: TankerSdkAccount,
            baseUrl: String,
        ): Intent = Intent(context, PaymentActivity::class.java)
            .putExtra(KEY_PARAMS, params)
            .putExtra(KEY_ACCOUNT, account)
            .putExtra(KEY_EXTERNAL_DATA, TankerSdk.externalEnvironmentData)
            .putExtra(KEY_BASE_URL, baseUrl)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    companion object {
        private const val KEY_PARAMS = "KEY_PAYMENT_PARAMS"
        private const val KEY_ACCOUNT = "KEY_ACCOUNT"
        private const val KEY_EXTERNAL_DATA = "KEY_EXTERNAL_DATA"
        private const val KEY_BASE_URL = "KEY_BASE_URL"

        val intentHelper = IntentHelper()

        /**
         * Each getter throws IllegalStateException, naming the key, when the extra is missing or
         * of another type.
         */
        internal fun getScreenParams(intent: Intent): PaymentScreenParams = intent.serializable(KEY_PARAMS)

        internal fun getAccount(intent: Intent): TankerSdkAccount = intent.serializable(KEY_ACCOUNT)

        internal fun getExternalData(intent: Intent): ExternalEnvironmentData = intent.serializable(KEY_EXTERNAL_DATA)

        /**
         * On API 33 and up this uses the typed getSerializableExtra; below that it uses the
         * untyped call with a safe cast, so a value of the wrong type becomes null and then fails
         * checkNotNull.
         */
        private inline fun <reified T : Serializable> Intent.serializable(key: String): T =
            checkNotNull(
                if (Build.VERSION.SDK_INT >= 33) getSerializableExtra(key, T::class.java)
                else @Suppress("DEPRECATION") getSerializableExtra(key) as? T
            ) { "PaymentActivity needs $key" }
    }
}
