/*
 * Implements PaymentSdkAdapter on top of the payment SDK: it builds the payment-method view, card
 * payment and card binding APIs, a configured web view, icons and small lookups. Each factory
 * method builds new SDK configuration objects from its arguments and wraps the result in bridge
 * types such as CardPaymentApiImpl, PaymentApiImpl and PaymentSdkWebViewImpl. The class keeps no
 * fields, but createCardPaymentApi writes the selection title into the shared
 * SelectionTitleHolder. The icon getters and the view wrapper cast their inputs to concrete
 * SDK-backed types, so they need objects produced by this adapter.
 */
package com.yandex.bank.adapters.paymentsdk.impl

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import com.yandex.bank.sdk.external.paymentsdk.PaymentSdkEnvironment
import com.yandex.payment.sdk.core.data.BankName
import com.yandex.payment.sdk.core.data.BoundCard
import com.yandex.payment.sdk.core.data.ConsoleLoggingMode
import com.yandex.payment.sdk.core.data.Merchant
import com.yandex.payment.sdk.core.data.MetricaInitMode
import com.yandex.payment.sdk.core.data.Payer
import com.yandex.payment.sdk.core.data.PaymentMethodsFilter
import com.yandex.payment.sdk.model.data.AdditionalSettings
import com.yandex.payment.sdk.model.data.ResultScreenClosing
import com.yandex.payment.sdk.ui.d_2
import com.yandex.payment.sdk.ui.h_2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import paymentadapter.CardPaymentApi
import paymentadapter.PaymentApi
import paymentadapter.PaymentMethodItem
import paymentadapter.PaymentMethodOptionItem
import paymentadapter.PaymentSdkAdapter
import paymentadapter.PaymentSdkEvents
import paymentadapter.PaymentSdkView
import paymentadapter.PaymentSdkWebView
import paymentadapter.PaymentSdkWebViewImpl
import paymentbinding.BindCardContract
import paymentbinding.BindCardParams
import paymentconfig.PaymentSdkConfig
import paymenticons.PaymentSystemIcons
import paymentmappers.PaymentMethodMapper
import paymentmappers.toSdkSystem
import paymentsdkbridge.CardPaymentApiImpl
import paymentsdkbridge.CardPaymentMethodItem
import paymentsdkbridge.PaymentApiImpl
import paymentsdkbridge.PaymentMethodOption
import paymentsdkbridge.PaymentSdkEventsAdapter
import paymentsdkbridge.PaymentSdkReadyListener
import paymentsdkbridge.toCoreEnvironment
import paymentselection.CardNumberAnalytics
import paymentselection.SelectionTitle
import paymentselection.SelectionTitleHolder
import paymentsystems.parseSystemName
import paymentview.PaymentSdkUiViewImpl
import paymentweb.PaymentWebChromeClient
import paymentweb.PaymentWebView
import paymentweb.PaymentWebViewClient
import ru.yandex.mobile.gasstations.R

internal class PaymentSdkAdapterImpl : PaymentSdkAdapter {

    override fun createSdkView(context: Context, isDark: Boolean): Pair<ViewGroup, PaymentSdkView> {
        // The dark or light theme resource is chosen from isDark and passed to the view builder.
        val themeRes = if (isDark) R.style.BankSdk_PsdkTheme_Dark else R.style.BankSdk_PsdkTheme_Light
        val view = h_2(themeRes)
            .a(context)
        // The same view object is returned twice: as a ViewGroup to place in a layout, and wrapped
        // behind PaymentSdkView for control calls.
        return view to PaymentSdkViewWrapper(view)
    }

    override fun createCardPaymentApi(
        context: Context,
        environment: PaymentSdkEnvironment,
        isLoggingEnabled: Boolean,
        userId: String,
        phone: String,
        onReady: (ready: Boolean) -> Unit,
    ): CardPaymentApi {
        // The converted core environment shadows the parameter, so every later use in this method
        // gets the SDK value.
        val environment = environment.toCoreEnvironment()
        val paymentSdkConfig = PaymentSdkConfig.Builder()
            .apply {
                setContext(context)
                setEnvironment(environment)
                setConsoleLoggingMode(
                    if (isLoggingEnabled) ConsoleLoggingMode.ENABLED
                    else ConsoleLoggingMode.DISABLED
                )
            }
            .build()
        // These are positional flags, and only the first one is set.
        val filter = PaymentMethodsFilter(true, false, false, false)

        // This listener forwards the SDK readiness callback to the caller's onReady.
        val listener = PaymentSdkReadyListener(onReady = onReady)

        val payer = Payer(userId, "payer@mail.example", phone, null, null, null)

        val merchant = Merchant("MERCHANT_ID_PLACEHOLDER")
        val additionalSettings = AdditionalSettings.Builder()
            .apply {
                setPaymentMethodsFilter(filter)
                // Cash payments are off, CVV is not forced, and binding v2 is used.
                setEnableCashPayments(false)
                setForceCvv(false)
                setUseBindingV2(true)
                setResultScreenClosing(ResultScreenClosing())
            }
            .build()

        // The SDK instance combines the base config, payer, merchant and settings, and the
        // readiness listener is registered when it is created.
        val sdk = PaymentSdkConfig.createWithPaymentMethodsFilter(
            paymentSdkConfig, payer, merchant,
            additionalSettings, listener
        )
        // Title of the payment method selection screen
        val selectionTitleHolder = SelectionTitle.Builder()
            .titleRes(R.string.bank_sdk_deposit_psdk_payment_selection_title)
            .build()
        // This assigns shared state, so the title applies beyond the returned API and each call
        // replaces the previous title.
        SelectionTitleHolder.title = selectionTitleHolder
        return CardPaymentApiImpl(sdk)
    }

    override fun createPaymentWebView(
        context: Context,
        environment: PaymentSdkEnvironment
    ): PaymentSdkWebView {
        val webView = PaymentWebView(context)
        val coreEnvironment = environment.toCoreEnvironment()
        // JavaScript is enabled, while content and file access stay disabled.
        webView.settings.apply {
            javaScriptEnabled = true
            allowContentAccess = false
            allowFileAccess = false
        }
        // The view client gets the core environment; both clients hold a reference to the same web
        // view.
        webView.webViewClient = PaymentWebViewClient(coreEnvironment, webView)
        webView.webChromeClient = PaymentWebChromeClient(webView)
        return PaymentSdkWebViewImpl(webView)
    }

    override fun createPaymentApi(
        context: Context,
        environment: PaymentSdkEnvironment,
        isLoggingEnabled: Boolean,
        userId: String,
        phone: String,
        psdkEvents: PaymentSdkEvents
    ): PaymentApi {
        // isLoggingEnabled is mapped to a console logging mode in the same way as in
        // createCardPaymentApi.
        val bindCardParams = BindCardParams(
            context = context,
            environment = environment.toCoreEnvironment(),
            consoleLoggingMode = if (isLoggingEnabled) ConsoleLoggingMode.ENABLED
            else ConsoleLoggingMode.DISABLED,
            metricaInitMode = MetricaInitMode.CORE
        )

        // The builder takes its context, environment and modes back from bindCardParams rather
        // than from the raw arguments.
        val contract = BindCardContract.Builder(
            context = bindCardParams.appContext,
            environment = bindCardParams.environment,
            consoleLoggingMode = bindCardParams.consoleLoggingMode,
            metricaInitMode = bindCardParams.metricaInitMode
        ).apply{
            // SDK binding callbacks are adapted onto the caller's PaymentSdkEvents.
            setCallback(PaymentSdkEventsAdapter(psdkEvents))
            setPayer(
                Payer(userId, "payer@mail.example", phone, null, null, null)
            )
            setMerchant(Merchant("MERCHANT_ID_PLACEHOLDER"))
            setCardBindingEnabled(true)
        }.build()

        return PaymentApiImpl(contract)
    }

    override fun preselectUnbindOptionFlow(): Flow<PaymentMethodOptionItem?> {
        // Each value emitted by CardNumberAnalytics is mapped to a new PaymentMethodOption, so
        // this flow emits no nulls although its type allows them.
        return CardNumberAnalytics.instance.asFlow().map {
            PaymentMethodOption(PaymentMethodMapper.toOption(it))
        }
    }

    /**
     * Icons are looked up by the card's payment system and logos by its bank logo key; item must
     * be a CardPaymentMethodItem, or the cast throws ClassCastException.
     */
    override fun getPaymentSystemIcon(
        context: Context,
        item: PaymentMethodItem,
        isDark: Boolean
    ): Drawable = PaymentSystemIcons.getIcon((item as CardPaymentMethodItem).cardItem.paymentSystem, isDark, context)

    override fun getPaymentSystemLogo(
        context: Context,
        item: PaymentMethodItem,
        isDark: Boolean
    ): Drawable = PaymentSystemIcons.getLogo((item as CardPaymentMethodItem).cardItem.bankLogoKey, isDark, context)

    /**
     * This returns false only when the name resolves to UnknownBank.
     */
    override fun isKnownBank(bankName: String): Boolean = BankName.valueOf(bankName) != BankName.UnknownBank

    override fun getBoundCardIdFromIntent(intent: Intent?): String? {
        // A null intent or a missing "DATA" extra yields null.
        return intent?.getParcelableExtra<BoundCard?>("DATA")?.id
    }

    /**
     * Adapts the SDK view to PaymentSdkView; several methods cast it to PaymentSdkUiViewImpl to
     * reach ready, refresh and reset.
     */
    private class PaymentSdkViewWrapper(
        private val view: d_2
    ) : PaymentSdkView {

        override fun isReady(): Boolean = (view as PaymentSdkUiViewImpl).ready

        override fun setPaymentApi(paymentApi: PaymentApi?) {
            // A null API, or one that is not a PaymentApiImpl, reaches the view as a null
            // contract.
            view.setPaymentApi((paymentApi as? PaymentApiImpl)?.contract)
        }

        override fun setPaymentSystem(systemName: String) {
            // The name is parsed into the app's system type and then converted into the SDK's
            // type.
            view.setCardPaymentSystem(systemName.parseSystemName().toSdkSystem())
        }

        override fun setOnReady(onReady: (ready: Boolean) -> Unit) {
           // The callback is handed to the view unchanged.
           view.setOnReadyListener(onReady)
        }

        /**
         * This delegates to the concrete view implementation.
         */
        override fun refresh() {
            (view as PaymentSdkUiViewImpl).refresh()
        }

        /**
         * This delegates to the concrete view implementation.
         */
        override fun reset() {
            (view as PaymentSdkUiViewImpl).reset()
        }
    }
}
