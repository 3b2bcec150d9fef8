/*
 * Base activity for payment screens. It builds the dependency component lazily from intent extras,
 * keeps the activity result that goes back to the caller, drives fragment navigation and Google
 * Pay hand-off, and reports lifecycle analytics. onCreate sets the theme and presets a canceled
 * NOT_STARTED result. It then touches baseComponent, which points GooglePayActivityHolder at this
 * activity, and registers the dismiss receiver that onDestroy unregisters. finishWithError and
 * finishWithData only store a result through setActivityResult. finishWithResult reads that result
 * back, reports a closed event and finishes. Screen capture is blocked by FLAG_SECURE between
 * onStart and onStop.
 */
package com.yandex.payment.sdk.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import channel.RequestChannel
import com.yandex.payment.sdk.FinishPaymentResult
import com.yandex.payment.sdk.core.data.ConsoleLoggingMode
import com.yandex.payment.sdk.core.data.Merchant
import com.yandex.payment.sdk.core.data.Payer
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.data.PaymentSdkEnvironment
import com.yandex.payment.sdk.core.data.PaymentToken
import com.yandex.payment.sdk.model.data.AdditionalSettings
import com.yandex.payment.sdk.model.data.WidthOnLargeScreen
import com.yandex.xplat.common.ParamsMap
import com.yandex.xplat.payment.sdk.AnalyticsContext
import com.yandex.xplat.payment.sdk.ServiceStatusForAnalytics
import di.BaseComponent
import di.BaseComponentFactory
import divkit.DivKitComponent
import divkit.DivKitComponentImpl
import googlepay.GooglePayActivityProvider
import googlepay.GooglePayResultStorage
import googlepay.PaymentCallback
import java.lang.ref.WeakReference
import java.util.Objects
import metrica.AppMetricaHolder
import model.FilterMapper
import ru.yandex.mobile.gasstations.R

abstract class BaseActivity : AppCompatActivity() {

    /**
     * A single holder shared by every BaseActivity in the process. The weak reference lets a
     * finished activity be collected. The storage kept by provideActivity is what onActivityResult
     * later delivers to.
     */
    object GooglePayActivityHolder : GooglePayActivityProvider {
        var resultStorage: GooglePayResultStorage? = null

        /**
         * This starts empty, so provideActivity throws until some activity has built its
         * baseComponent.
         */
        var activityRef: WeakReference<BaseActivity> = WeakReference(null)

        override val requestCode: Int
            get() {
                return 663
            }

        /**
         * The storage is replaced only when an activity is still reachable. If none is, the
         * exception leaves the previous storage in place.
         */
        override fun provideActivity(resultStorage: GooglePayResultStorage): Activity {
            val activity =
                activityRef.get() ?: throw IllegalStateException("GooglePay called after activity finish")
            this@GooglePayActivityHolder.resultStorage = resultStorage
            return activity
        }
    }

    interface OnPaymentFinishedListener {
        fun onPaymentFinished(result: FinishPaymentResult?)
    }

    /**
     * Stays null until setActivityResult first runs. onCreate calls it, so the null branch in
     * finishWithResult matters only before onCreate.
     */
    private var resultCode: Int? = null

    private var resultIntent: Intent? = null

    /**
     * The first access points activityRef at this activity. Each cast throws if its extra is
     * missing, so all five parcelable extras are required.
     */
    // The getters get their own JVM names: getBaseComponent and getDivKitComponent below are the public ones.
    @get:JvmName("lazyBaseComponent")
    private val baseComponent: BaseComponent by lazy {
        GooglePayActivityHolder.activityRef = WeakReference(this)
        val payer = intent.getParcelableExtra<Parcelable>("com.yandex.payment.sdk.ui.network.extra.PAYER_DATA") as Payer
        val merchant =
            intent.getParcelableExtra<Parcelable>("com.yandex.payment.sdk.ui.network.extra.MERCHANT_DATA") as Merchant
        val additionalSettings =
            intent.getParcelableExtra<Parcelable>("com.yandex.payment.sdk.ui.extra.ADDITIONAL_SETTINGS") as AdditionalSettings
        val environment =
            intent.getParcelableExtra<Parcelable>("com.yandex.payment.sdk.ui.network.extra.ENVIRONMENT") as PaymentSdkEnvironment
        val consoleLoggingMode =
            intent.getParcelableExtra<Parcelable>("com.yandex.payment.sdk.ui.extra.CONSOLE_LOGGING_MODE") as ConsoleLoggingMode
        // A missing logger key becomes an empty string rather than failing like the parcelable
        // extras.
        val loggerKey = intent.getStringExtra("com.yandex.payment.sdk.ui.network.extra.LOGGER_KEY") ?: ""
        val component = BaseComponentFactory.create(
            this@BaseActivity,
            payer,
            merchant,
            additionalSettings,
            environment,
            loggerKey,
            consoleLoggingMode,
            GooglePayActivityHolder,
        )
        val eventReporter = component.eventReporter()
        // Reported once per activity, when the component is first built. The value is a hand-built
        // string in which isApplePayAvailable is the literal false.
        val filter = FilterMapper.toXplatFilter(component.additionalSettings().paymentMethodsFilter)
        val params = ParamsMap()
        params.putString(
            "value",
            "{ isStoredCardAvailable: ${filter.isStoredCardAvailable}, isApplePayAvailable: false, " +
                "isGooglePayAvailable: ${filter.isGooglePayAvailable}, isSBPAvailable: ${filter.isSBPAvailable}, " +
                "isNewSbpTokenAvailable: ${filter.isNewSbpTokenAvailable}, isSBPTokensAvailable: ${filter.isSBPTokensAvailable}, " +
                "isYandexBankAccountAvailable: ${filter.isYandexBankAccountAvailable} }"
        )
        eventReporter.report(AnalyticsContext.event("payment_methods_filter", params))
        component
    }
    @get:JvmName("lazyDivKitComponent")
    private val divKitComponent: DivKitComponent by lazy {
        // Reading baseComponent here builds it first if needed, including the filter event and the
        // activityRef update.
        val merchant = baseComponent.merchant()
        val payer = baseComponent.payer()
        val eventReporter = baseComponent.eventReporter()
        val config = baseComponent.config()
        val googlePayService = baseComponent.googlePayService()
        // All dependencies taken from the base component must be present
        Objects.requireNonNull(merchant)
        Objects.requireNonNull(payer)
        Objects.requireNonNull(eventReporter)
        Objects.requireNonNull(config)
        Objects.requireNonNull(googlePayService)
        DivKitComponentImpl()
    }
    private val config by lazy { baseComponent.config() }
    /**
     * Set only when a Google Pay request is actually posted. A later request replaces it, and
     * nothing clears it after onNewIntent calls it.
     */
    private var paymentFinishListener: OnPaymentFinishedListener? = null

    fun getBaseComponent(): BaseComponent {
        return baseComponent
    }

    fun getDivKitComponent(): DivKitComponent {
        return divKitComponent
    }

    fun launchGooglePayRequest(
        request: PaymentCallback<Unit>,
        listener: OnPaymentFinishedListener,
    ) {
        val googlePayRequestHolder = RequestChannel.googlePayRequests
        // With no observer, nothing is posted and the listener is told at once with null.
        // Otherwise it waits for a final-state intent in onNewIntent.
        if (googlePayRequestHolder.hasObservers()) {
            this.paymentFinishListener = listener
            googlePayRequestHolder.post(request)
        } else {
            listener.onPaymentFinished(null)
        }
    }

    abstract fun getDismissReceiver(): BroadcastReceiver

    fun applyLargeScreenWidth(view: ViewGroup) {
        val displayMetrics = resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val threshold = resources.getDimensionPixelSize(R.dimen.paymentsdk_large_screen_width_threshold)

        // Below the threshold the existing width is left untouched. At or above it, COMPACT_WIDTH
        // uses a fixed dimension, while FULL_SCREEN_WIDTH or an unset value fills the parent.
        if (screenWidth >= threshold) {
            view.layoutParams.width = when (getBaseComponent().additionalSettings().widthOnLargeScreen) {
                WidthOnLargeScreen.COMPACT_WIDTH -> resources.getDimensionPixelSize(R.dimen.paymentsdk_large_screen_compact_width)
                WidthOnLargeScreen.FULL_SCREEN_WIDTH -> ViewGroup.LayoutParams.MATCH_PARENT
                null -> ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }

    fun popAllFragments() {
        // Pops one more time than there are entries. With 2 entries there are 3 calls, and the
        // last finds an empty stack and pops nothing.
        repeat(supportFragmentManager.backStackEntryCount + 1) {
            supportFragmentManager.popBackStackImmediate()
        }
    }

    fun popBackStack() {
        // A null name with the inclusive flag pops every entry, but only asynchronously, unlike
        // popAllFragments.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    fun finishWithResult() {
        // Covers a finish before any result was set, which then counts as canceled NOT_STARTED.
        if (resultCode == null) {
            setActivityResult(
                Activity.RESULT_CANCELED,
                Intent().putExtra("CODE", "NOT_STARTED")
            )
        }

        // MESSAGE is only put by finishWithError, so success and preset results report a null
        // message.
        val message = resultIntent?.getStringExtra("MESSAGE")
        // RESULT_OK maps to success and RESULT_CANCELED to canceled. Any other code, such as the
        // RESULT_FIRST_USER from finishWithError, maps to failed.
        when (resultCode) {
            Activity.RESULT_OK ->
                reportEvent(AnalyticsContext.events.closed(ServiceStatusForAnalytics.success, message))
            Activity.RESULT_CANCELED ->
                reportEvent(AnalyticsContext.events.closed(ServiceStatusForAnalytics.canceled, message))
            else ->
                reportEvent(AnalyticsContext.events.closed(ServiceStatusForAnalytics.failed, message))
        }
        finish()
    }

    fun setActivityResult(resultCode: Int, intent: Intent?) {
        this.resultCode = resultCode
        // A null intent is replaced by an empty one, so resultIntent is never null after this.
        // Each call overwrites the last result, so the latest one wins.
        resultIntent = intent ?: Intent()
        setResult(resultCode, resultIntent)
    }

    fun finishWithError(error: PaymentKitError) {
        // The activity is not finished here. CODE falls back to "ERROR" when the error has no
        // code.
        val resultIntent = Intent()
            .putExtra("ERROR", error as Parcelable)
            .putExtra("CODE", error.code ?: "ERROR")
            .putExtra("MESSAGE", error.message)
        // RESULT_FIRST_USER equals neither RESULT_OK nor RESULT_CANCELED, so finishWithResult reports it
        // as failed.
        setActivityResult(Activity.RESULT_FIRST_USER, resultIntent)
    }

    fun finishWithData(data: Parcelable?) {
        // A null data still yields RESULT_OK, with an empty intent and no DATA extra.
        val result = if (data != null) Intent().putExtra("DATA", data) else null
        setActivityResult(Activity.RESULT_OK, result)
    }

    fun removeWebViewFragment() {
        // Removes only a fragment found in the webview_fragment container. The commit is
        // asynchronous.
        val fragment = supportFragmentManager.findFragmentById(R.id.webview_fragment)
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                .remove(fragment)
                .commit()
        }
    }

    fun replaceFragment(
        fragment: Fragment,
        addToBackStack: Boolean = false,
        @IdRes container: Int = R.id.fragment_container,
    ) {
        // The tag is the fragment's class name, so it can be looked up by that name. A back stack
        // entry is added only on request.
        supportFragmentManager.beginTransaction()
            .apply {
                if (addToBackStack) {
                    addToBackStack(null)
                }
            }.replace(container, fragment, fragment.javaClass.name)
            .commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate so views inflated afterwards use it. It is also set on the
        // application context.
        val theme = ThemeResolver.resolveTheme(this@BaseActivity)
        setTheme(theme)
        applicationContext.setTheme(theme)

        super.onCreate(savedInstanceState)

        // Preset so that leaving the screen before any outcome returns a canceled NOT_STARTED
        // result to the caller.
        setActivityResult(
            Activity.RESULT_CANCELED,
            Intent().putExtra("CODE", "NOT_STARTED")
        )
        val paymentToken =
            intent.getParcelableExtra<PaymentToken>("com.yandex.payment.sdk.ui.network.extra.PAYMENT_TOKEN")
        // The token is stored only if both the extra and its token are non-null. baseComponent is
        // built here, or at the latest two steps below.
        paymentToken?.token?.let { baseComponent.paymentTokenHolder().setToken(it) }
        val localBroadcastManager = LocalBroadcastManager.getInstance(this@BaseActivity)
        val filter = IntentFilter("com.yandex.payment.sdk.ui.ui.notification.DISMISS_PAYMENT_INTERFACE")
        // onDestroy unregisters whatever getDismissReceiver returns then, so subclasses should
        // return the same instance each time.
        localBroadcastManager.registerReceiver(getDismissReceiver(), filter)

        val useNewCardInputForm = baseComponent.additionalSettings().useNewCardInputForm
        val params = ParamsMap()
        params.putBoolean("value", useNewCardInputForm)
        reportEvent(AnalyticsContext.event("use_new_card_input_form", params))

        // The default handleRestore returns false, so any pending Google Pay storage is dropped
        // unless a subclass restores state.
        if (!handleRestore(savedInstanceState)) {
            GooglePayActivityHolder.resultStorage = null
        }
    }

    fun reportEvent(event: AnalyticsContext.Event) {
        baseComponent.eventReporter().report(event)
    }

    final override fun onDestroy() {
        val localBroadcastManager = LocalBroadcastManager.getInstance(this@BaseActivity)
        localBroadcastManager.unregisterReceiver(getDismissReceiver())
        super.onDestroy()
    }

    open fun showContent() {}

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val isPaymentProcessFinalState =
            intent?.getBooleanExtra("com.yandex.payment.sdk.ui.network.extra.PAYMENT_PROCESS_FINAL_STATE", false) ?: false
        if (isPaymentProcessFinalState) {
            paymentFinishListener?.onPaymentFinished(
                intent?.getParcelableExtra(
                    "com.yandex.payment.sdk.ui.network.extra.EXTRA_PAYMENT_FINAL_STATE_RESULT"
                )
            )
        }
    }

    final override fun onResume() {
        super.onResume()
        // Each session resume or pause is paired with a foreground or background event. In onPause
        // both happen before super.onPause.
        AppMetricaHolder.instance?.reporter()?.resumeSession()
        baseComponent.eventReporter().report(AnalyticsContext.simpleEvent("application_did_enter_foreground"))
    }

    final override fun onPause() {
        AppMetricaHolder.instance?.reporter()?.pauseSession()
        baseComponent.eventReporter().report(AnalyticsContext.simpleEvent("application_did_enter_background"))
        super.onPause()
    }

    open fun handleRestore(savedInstanceState: Bundle?): Boolean {
        return false
    }

    final override fun onStart() {
        super.onStart()
        // Keeps screenshots and the recents preview from showing payment content while the
        // activity is visible.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
    }

    final override fun onStop() {
        super.onStop()
        // Clears only FLAG_SECURE and leaves the other window flags as they are.
        window.setFlags(0, WindowManager.LayoutParams.FLAG_SECURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A Google Pay result is delivered once, and then the storage is cleared, so later results
        // with request code 663 are ignored.
        if (requestCode == GooglePayActivityHolder.requestCode) {
            GooglePayActivityHolder.resultStorage?.onResult(resultCode, data)
            GooglePayActivityHolder.resultStorage = null
        }

        // This closes the activity without going through finishWithResult, so no closed event is
        // reported.
        if (requestCode == 1111 && resultCode == 1000) {
            finish()
        }
    }

}
