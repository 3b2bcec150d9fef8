/*
 * Runs pay screens inside a Koin context that is found through an id in the launch intent, and
 * provides the contract that launches them. The contract's createIntent writes the Koin id and the
 * arguments, and the activity reads them back through findKoin and args. onCreate uses that Koin
 * to apply purchase state, pick a theme, attach a log observer and set up window insets, all
 * before super.onCreate. If no Koin is found, the activity cancels and finishes, and onDestroy
 * then broadcasts the subclass's close action.
 */
package com.yandex.plus.pay.ui.core.internal.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable

import androidx.activity.result.contract.ActivityResultContract
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.di.IsolatedActivityScopeDelegate
import com.yandex.plus.home.common.utils.insets.Insets
import com.yandex.plus.pay.ui.common.api.log.LogLifecycleObserver
import com.yandex.plus.pay.ui.core.internal.di.PlusPayKoinContext
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.TarifficatorPaymentResultInternal

import component.ComponentHolder
import componentstate.ComponentState
import configutils.applyState
import insetshelper.InsetsHelperApi26
import insetshelper.InsetsHelperApi29
import insetshelper.InsetsHelperApiDefault
import insetshelper.defaultDarkScrim
import insetshelper.defaultLightScrim
import org.koin.core.component.KoinScopeComponent
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.analytics.logging.LogTag
import com.yandex.plus.ui.core.theme.isDarkTheme
import org.koin.core.Koin
import org.koin.core.scope.Scope
import payconfig.PlusPayConfig
import purchase.PlusPurchaseState
import session.SessionControllerProvider

public abstract class BasePlusPayActivity<Arguments, Result: Parcelable>(
    @LayoutRes contentLayoutId: Int,
    private val logTag: LogTag,
) : AppCompatActivity(contentLayoutId), KoinScopeComponent {

    /**
     * The delegate is given findKoin, so the scope resolves against the same Koin that the intent
     * points to.
     */
    private val scopeDelegate = IsolatedActivityScopeDelegate(this, ::findKoin)

    /**
     * Set only on the no-Koin path in onCreate, and read by onDestroy to decide whether to send
     * the close broadcast.
     */
    private var isRecreatedAfterDeath = false

    final override val scope: Scope by scopeDelegate

    /**
     * Lazy, so Koin is not touched until onCreate has confirmed that it exists.
     */
    private val themeConfig: Lazy<PlusPayConfig> = lazy { getKoin().get<PlusPayConfig>() }

    /**
     * Reads the "args" extra that BasePlusPayContract.createIntent writes, and throws if the
     * activity was started without it.
     */
    val args: Arguments by lazy {
        intent?.let { @Suppress("DEPRECATION") it.getParcelableExtra<Parcelable>("args") }
            ?.let { @Suppress("UNCHECKED_CAST") (it as Arguments) }
            ?: error("${javaClass.name} must be created using contract")
    }

    /**
     * getKoin throws if no Koin is found, so this must not be read on the process-death path.
     */
    private val sessionController = lazy { getKoin().get<SessionControllerProvider>().provideSessionController() }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        val koin = findKoin()
        if (koin == null) {
            // The Koin context is gone after process death, so the flow is closed without a result
            PlusSdkLogger.warn(PlusLogTag.BILLING, message = "${javaClass.name} is recreated after application death")
            isRecreatedAfterDeath = true
            // super.onCreate is still required on this early-exit path, because Android throws if
            // an activity skips it.
            super.onCreate(savedInstanceState)
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }

        val purchaseSdk = koin.get<PlusPurchaseState>()
        baseContext.resources.configuration.applyState(purchaseSdk)
        // Both the base context and the activity resources get the purchase state before the theme
        // is set.
        resources.configuration.applyState(purchaseSdk)

        val (light, dark) = themeConfig.value.componentHolder.resolveTheme()
        // setTheme must come before super.onCreate, which inflates the layout passed to the
        // constructor.
        setTheme(if (themeConfig.value.theme.value.isDarkTheme(this)) dark else light)

        val logger = koin.get<Logger>()
        lifecycle.addObserver(LogLifecycleObserver(logTag = logTag, logger = logger))

        val rootInsets = Insets.of(0, 0)
        val contentInsets = Insets.of(defaultLightScrim, defaultDarkScrim)

        val decorView = window.decorView
        val statusBarColor = rootInsets.isDarkMode(decorView.resources)
        val navigationBarColor = contentInsets.isDarkMode(decorView.resources)
        // API 29 and above uses Api29, API 26 to 28 uses Api26, and lower versions use the default
        // helper.
        val insetsHelper = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> InsetsHelperApi29()
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> InsetsHelperApi26()
            else -> InsetsHelperApiDefault()
        }
        insetsHelper.setupInsets(rootInsets, contentInsets, window, decorView, statusBarColor, navigationBarColor)

        super.onCreate(savedInstanceState)
    }

    final override fun onDestroy() {
        super.onDestroy()
        if (isRecreatedAfterDeath) {
            // Sent only after the process-death path, so that local listeners learn the flow
            // closed with no result.
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(getCloseAction()))
        }
    }

    override fun onPause() {
        super.onPause()
        sessionController.value?.pauseSession()
    }

    final override fun onResume() {
        super.onResume()
        sessionController.value?.resumeSession()
    }

    /**
     * Returns null if the intent has no KOIN_ID extra, or if PlusPayKoinContext.getKoin throws, in
     * which case the error is logged. The id value is used only in the log message.
     */
    fun findKoin(): Koin? =
        intent?.extras?.getString(EXTRA_KOIN_ID)?.let { extraKoinId ->
            runCatching {
                PlusPayKoinContext.getKoin()
            }.onFailure {
                PlusSdkLogger.error(
                    tag = PlusLogTag.BILLING,
                    message = "Koin[$extraKoinId] is not found for ${this::class.java.name}!",
                    throwable = it
                )
            }.getOrNull()
        }

    /**
     * Throws when findKoin returns null, so callers depend on onCreate's check having passed.
     */
    final override fun getKoin(): Koin = findKoin()!!

    public abstract fun getCloseAction(): String

    public abstract fun ComponentHolder.resolveTheme(): ComponentState

    fun setResultData(resultCode: Int, data: Result?) {
        // A null data value sets the result with no intent, and parseResult maps that to the
        // cancel result.
        setResult(resultCode, data?.let { Intent().putExtra(EXTRA_RESULT_KEY, it) })
    }

    public abstract class BasePlusPayContract<Arguments: Parcelable, Result: Any>(
        context: Context,
        private val koinId: String,
        private val activityClass: Class<out BasePlusPayActivity<*, *>>,
        private val broadcastOnResult: Boolean,
        private val resultAction: String,
        private val keepTask: Boolean,
    ) : ActivityResultContract<Arguments, Result>() {

        /**
         * The cast is unchecked, so Result must accept CancelWithoutData or callers will fail when
         * they read it.
         */
        @Suppress("UNCHECKED_CAST")
        private val cancelResult: Result = TarifficatorPaymentResultInternal.CancelWithoutData as Result
        private val appContext = context.applicationContext

        final override fun createIntent(context: Context, input: Arguments): Intent =
            Intent(context, activityClass).apply {
                // If keepTask is false, the activity opens with no transition animation.
                if (!keepTask) addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                putExtra(EXTRA_KOIN_ID, koinId)
                putExtra("args", input)
            }

        final override fun parseResult(resultCode: Int, intent: Intent?): Result {
            // A missing intent or a missing extra yields cancelResult, whatever the resultCode is.
            val result = intent?.let { @Suppress("DEPRECATION") it.getParcelableExtra<Parcelable>(EXTRA_RESULT_KEY) }
                .let { @Suppress("UNCHECKED_CAST") it as Result? }
                ?: cancelResult

            if (broadcastOnResult) {
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(
                    Intent(resultAction).apply {
                        (result as? Parcelable)?.let {
                            putExtra(EXTRA_RESULT_KEY, it)
                        }
                    }
                )
            }

            return result
        }
    }

    private companion object {

        /**
         * This key is shared by setResultData, parseResult and the result broadcast.
         */
        const val EXTRA_RESULT_KEY = "result_key"
        const val EXTRA_KOIN_ID = "KOIN_ID"
    }
}
