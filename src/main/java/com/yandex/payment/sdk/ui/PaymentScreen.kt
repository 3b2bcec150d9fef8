package com.yandex.payment.sdk.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.os.SystemClock
import android.view.View
import android.util.Log
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import cardform.PaymentCallback
import cardvalidation.CardValidatorsImpl
import com.yandex.payment.sdk.ui.view.WebViewListener
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.impl.InternalPaymentApi
import com.yandex.payment.sdk.model.data.AdditionalSettings
import com.yandex.payment.sdk.ui.view.Default3DSWebView
import holder.ComponentHolder
import javax.inject.Provider
import paymentapi.BindCardContract
import paymentcallbacksholder.PaymentCallbacksHolder
import paymentcomponent.PaymentComponent
import paymentsdk.AnalyticsReporter
import java.util.concurrent.Executors
import ru.yandex.mobile.gasstations.R
import shared.SharedViewModel

/**
 * What the SDK's screens share beyond BaseActivity (which builds their component from the intent's payer, merchant,
 * settings and environment): work off the main thread, 3-D Secure pages, and closing with the result they answer.
 */
abstract class PaymentScreen : BaseActivity(), ComponentHolder {

    protected val settings: AdditionalSettings get() = getBaseComponent().additionalSettings()

    protected val api: InternalPaymentApi get() = getBaseComponent().paymentApi()

    /** The app asked to dismiss the payment interface: the screen closes with what it has answered so far. */
    private val dismissReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = finishWithResult()
    }

    override fun getDismissReceiver(): BroadcastReceiver = dismissReceiver

    private val handler = Handler(Looper.getMainLooper())

    /** What the screen's fragments get: the payment API, the card rules, analytics, and this screen's 3-D Secure page. */
    protected val component = object : PaymentComponent {
        private val validators by lazy { CardValidatorsImpl(settings.cardValidationConfig) }
        private val reporter by lazy { getBaseComponent().eventReporter() }
        private val holder = PaymentCallbacksHolder(::show3ds, ::hide3ds)
        private val status = object : PaymentCallback {
            override fun update(status: PaymentCallback.PaymentStatus) {
                Log.d("PaymentSdk", status.toString())
            }
        }

        override fun paymentApi(): BindCardContract = api
        override fun paymentCallbacks(): PaymentCallback = status
        override fun eventReporter(): AnalyticsReporter = reporter
        override fun cardValidators(): CardValidatorsImpl = validators
        override fun paymentCallbacksHolder(): PaymentCallbacksHolder = holder
        override fun cardFormatter(): CardValidatorsImpl = validators
    }

    override fun componentProvider(): Provider<*> = Provider { component }

    /** Runs [work] on a worker thread and hands its outcome to [done] on the main thread. */
    protected fun <T> background(work: () -> T, done: (Result<T>) -> Unit) {
        worker.execute {
            val result = runCatching(work)
            handler.post { if (!isDestroyed) done(result) }
        }
    }

    /**
     * Polls [check] until its status is final; while the status asks for a 3-D Secure page, the
     * page is shown, and hidden again once the status moves on or the polling times out.
     */
    protected fun poll(
        check: () -> InternalPaymentApi.Status,
        onStatus: (InternalPaymentApi.Status) -> Boolean = { false },
        done: (Result<InternalPaymentApi.Status>) -> Unit,
    ) {
        val deadline = SystemClock.elapsedRealtime() + POLL_TIMEOUT_MILLIS
        fun step() {
            background(check) { result ->
                val status = result.getOrNull()
                if (status == null) {
                    hide3ds()
                    done(result)
                    return@background
                }
                val url = status.redirect3dsUrl
                if (url != null && !status.isFinal) show3ds(url) else hide3ds()
                when {
                    status.isFinal || onStatus(status) -> done(result)
                    SystemClock.elapsedRealtime() > deadline -> {
                        hide3ds()
                        done(Result.failure(
                            PaymentKitError(PaymentKitError.Kind.payment_timeout, PaymentKitError.Trigger.internal_sdk, null, status.status, "status polling timed out")
                        ))
                    }
                    else -> handler.postDelayed(::step, POLL_INTERVAL_MILLIS)
                }
            }
        }
        step()
    }

    /** The 3-D Secure page's view, placed in the layout's container on first use. */
    protected val threeDsView: Default3DSWebView by lazy {
        Default3DSWebView(this).also {
            it.visibility = View.GONE
            findViewById<ViewGroup>(R.id.paymentsdk_3ds_container).addView(it)
            it.setWebViewClient(object : WebViewListener {
                override fun onPageStarted(url: String) = Unit
                override fun onPageFinished(url: String) = Unit
                override fun onReceivedHttpError(url: String, statusCode: Int) {
                    // The bank's page itself failed, so the payer cannot confirm.
                    if (it.visibility == View.VISIBLE) finishWithFailure(
                        PaymentKitError(PaymentKitError.Kind.fail_3ds, PaymentKitError.Trigger.internal_sdk, statusCode.toString(), null, "3-D Secure page failed: $url")
                    )
                }
                override fun onConsoleMessage(message: String) {
                    Log.w("PaymentSdk", message)
                }
            })
        }
    }

    /** Asks the payer to confirm leaving whenever a screen calls SharedViewModel.showConfirmDialog; leaving cancels. */
    protected fun confirmExits() {
        val shared = ViewModelProvider(this)[SharedViewModel::class.java]
        shared.confirmDialog.observe(this) { shown ->
            if (shown) AlertDialog.Builder(this)
                .setMessage(R.string.paymentsdk_close_confirm)
                .setPositiveButton(R.string.paymentsdk_close_confirm_yes) { _, _ -> finish() }
                .setNegativeButton(R.string.paymentsdk_close_confirm_no, null)
                .setOnDismissListener { shared.confirmDialog.value = false }
                .show()
        }
    }

    protected fun show3ds(url: String) {
        if (threeDsView.tag == url) return
        threeDsView.tag = url
        threeDsView.visibility = View.VISIBLE
        threeDsView.loadUrl(url)
    }

    protected fun hide3ds() {
        threeDsView.tag = null
        threeDsView.visibility = View.GONE
    }

    /** Answers [data] and closes. */
    fun finishWith(data: Parcelable?) {
        finishWithData(data)
        finishWithResult()
    }

    /** Answers the failure [error] (as a PaymentKitError) and closes. */
    fun finishWithFailure(error: Throwable) {
        finishWithError(PaymentKitError.from(error))
        finishWithResult()
    }

    companion object {
        const val POLL_INTERVAL_MILLIS = 300L
        const val POLL_TIMEOUT_MILLIS = 120_000L
        private val worker = Executors.newCachedThreadPool()
    }
}
