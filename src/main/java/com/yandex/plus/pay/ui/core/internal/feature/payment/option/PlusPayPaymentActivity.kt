/*
 * Runs one payment attempt. The launching intent built by PaymentContract carries Arguments, which
 * are handed to a scoped view model. The activity then renders the view model's PaymentState
 * stream by switching between a bottom-sheet container and a WebView that loads payment URLs. A
 * Finished state is packed into the result intent under the result key, and the activity finishes;
 * PaymentContract.parseResult reads that extra back and falls back to Cancel. The navigator is
 * registered with the holder in onResumeFragments and removed in onPause.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.option

import activityscope.isolatedActivityScope
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.internal.common.PlusPayBaseActivity
import com.yandex.plus.pay.ui.core.internal.di.IsolatedActivityScopeDelegate
import com.yandex.plus.pay.ui.core.internal.di.scopeViewModel
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import com.yandex.plus.pay.ui.core.internal.utils.bindHeightToInsets
import holder.ContextHolder
import kotlinx.coroutines.flow.collectLatest
import navigation.NavigatorHolder
import navigator.ActivityNavigator
import org.koin.android.ext.android.inject
import org.koin.android.scope.AndroidScopeComponent
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import payment.PaymentState
import payment.PaymentWebViewClient
import ru.yandex.mobile.gasstations.R
import com.yandex.plus.core.utils.SslErrorResolver
import viewbinding.withId
import java.util.UUID

internal class PlusPayPaymentActivity :
    PlusPayBaseActivity(R.layout.pay_sdk_activity_plus_payment, PayUILogTag.PAYMENT),
    AndroidScopeComponent {

    /**
     * Supplies the Koin scope that the lazy scope.get() lookups and scopeViewModel resolve from.
     */
    private val scopeDelegate: IsolatedActivityScopeDelegate = isolatedActivityScope(this)
    override val scope: Scope by scopeDelegate

    internal data class Arguments(
        val option: PlusPayOffers.PlusPayOffer.PurchaseOption,
        val sessionId: UUID,
        val analyticsParams: PlusPayPaymentAnalyticsParams,
        val configuration: PlusPayUIPaymentConfiguration,
    ) : Parcelable {

        override fun describeContents(): Int = 0

        /**
         * The write order (option, sessionId, analyticsParams, configuration) must match the read
         * order in createFromParcel. Configuration is written by calling its own writeToParcel and
         * read back through its CREATOR, so the two sides must change together.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(option, flags)
            out.writeSerializable(sessionId)
            out.writeParcelable(analyticsParams, flags)
            configuration.writeToParcel(out, flags)
        }

        class ArgumentsCreator : Parcelable.Creator<Arguments> {
            /**
             * The !! turns a null parcelable into a NullPointerException rather than a half-built
             * Arguments.
             */
            override fun createFromParcel(parcel: Parcel) = Arguments(
                option = parcel.readParcelable<PlusPayOffers.PlusPayOffer.PurchaseOption>(Arguments::class.java.classLoader)!!,
                sessionId = parcel.readSerializable() as UUID,
                analyticsParams = parcel.readParcelable<PlusPayPaymentAnalyticsParams>(Arguments::class.java.classLoader)!!,
                configuration = PlusPayUIPaymentConfiguration.CREATOR.createFromParcel(parcel),
            )
            override fun newArray(size: Int): Array<Arguments?> = arrayOfNulls(size)
        }

        companion object {
            @Suppress("unused")
            @JvmField
            val CREATOR: Parcelable.Creator<Arguments> = ArgumentsCreator()
        }
    }

    /**
     * Resolved on first use, which is when the view model is created. Starting the activity
     * without the contract's extra throws here.
     */
    private val args: Arguments by lazy {
        intent?.getParcelableExtra<Arguments>(Contract.INTENT_KEY_ARGS)
            ?: throw IllegalStateException("${PlusPayPaymentActivity::class.java.name} must be created using contract")
    }
    private val navigatorHolder: NavigatorHolder by lazy { scope.get() }
    private val navigator: ActivityNavigator by lazy { ActivityNavigator(this) }
    private val paymentUiBinder: ContextHolder by lazy { scope.get() }
    private val sslErrorResolver: SslErrorResolver by inject {
        parametersOf("PlusPayPayment3DSWebView")
    }

    /**
     * The parameter order option, sessionId, analyticsParams, configuration is the order the
     * scoped definition receives them in.
     */
    private val viewModel: PlusPayPaymentViewModel by scopeViewModel {
        val arguments = args
        parametersOf(arguments.option, arguments.sessionId, arguments.analyticsParams, arguments.configuration)
    }

    private val bottomSheetLayout: FrameLayout by withId(R.id.bottom_sheet)
    private val webView: WebView by withId(R.id.webview)

    /**
     * With no fragment on the back stack, back asks the coordinator to cancel the payment instead
     * of closing the activity directly.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount == 0) {
            viewModel.coordinator.cancel()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Pairs with setNavigator in onResumeFragments, so the holder only keeps this navigator while
     * the activity is resumed.
     */
    override fun onPause() {
        navigatorHolder.removeNavigator()
        super.onPause()
    }

    /**
     * Runs after the content view is set up, so the bottom sheet and WebView views are available.
     * JavaScript, DOM storage and the database are enabled for the payment pages.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        paymentUiBinder.setActivity(this)
        bottomSheetLayout.bindHeightToInsets(lifecycle)
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
        }
        webView.webViewClient = PaymentWebViewClient(this)

        // Collection is suspended while the lifecycle is below STARTED. collectLatest drops a
        // state that is still being handled when a newer one arrives.
        lifecycleScope.launchWhenStarted {
            viewModel.state.collectLatest(::setState)
        }
    }

    private fun setState(state: PaymentState) {
        when (state) {
            is PaymentState.Loading -> {
                bottomSheetLayout.isVisible = true
                webView.isVisible = false
                // Halts any page still loading from an earlier Url state while the bottom sheet is
                // shown.
                webView.stopLoading()
            }
            is PaymentState.Url -> {
                webView.isVisible = true
                bottomSheetLayout.isVisible = false
                webView.loadUrl(state.url)
            }
            is PaymentState.Finished -> {
                val result = state.result
                // parseResult reads this extra back, so the key and the Parcelable result type
                // must stay in step with it.
                val data = Intent().putExtra(Contract.INTENT_KEY_RESULT, result)
                // Only a successful payment finishes with RESULT_OK
                setResult(
                    when (result) {
                        is PaymentResultInternal.Success -> Activity.RESULT_OK
                        is PaymentResultInternal.Error, is PaymentResultInternal.Cancel -> Activity.RESULT_CANCELED
                    },
                    data,
                )
                finish()
            }
        }
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // Registering after the fragments resume lets navigation commands reach this activity only
        // once its fragments are resumed.
        navigatorHolder.setNavigator(navigator)
    }

    internal class PaymentContract : ActivityResultContract<Arguments, PaymentResultInternal>() {

        override fun createIntent(context: Context, input: Arguments): Intent =
            Intent(context, PlusPayPaymentActivity::class.java)
                .putExtra(INTENT_KEY_ARGS, input)

        /**
         * resultCode is ignored. If the intent or its extra is absent, the result is Cancel(null,
         * null), so the caller always gets a result.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): PaymentResultInternal {
            return intent?.getParcelableExtra<PaymentResultInternal>(INTENT_KEY_RESULT)
                ?: PaymentResultInternal.Cancel(null, null)
        }
    }

    /**
     * These keys are shared by the activity and PaymentContract, one for the input Arguments and
     * one for the output result.
     */
    private companion object Contract {
        const val INTENT_KEY_ARGS = "args"
        const val INTENT_KEY_RESULT = "result_key"
    }
}
