package com.yandex.plus.pay.ui.internal.feature.confirmation

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import base.BaseTarifficatorFragment
import com.yandex.plus.pay.ui.common.api.web.WebViewControllerFactory
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.TarifficatorPaymentState
import com.yandex.plus.pay.ui.internal.common.PayUIScreenLogTag
import com.yandex.plus.pay.ui.internal.di.sharedScreensComponent
import compat.getParcelableCompat
import insets.applyInsets
import ru.yandex.mobile.gasstations.R
import viewbinding.withId
import viewmodel.viewModel

internal class TarifficatorConfirmationFragment :
    BaseTarifficatorFragment(R.layout.pay_sdk_fragment_tarifficator_confirmation) {

    private val component by sharedScreensComponent()
    private val viewModel: TarifficatorConfirmationViewModel by viewModel {
        TarifficatorConfirmationViewModel(
            tarifficatorPaymentAnalytics = component.tarifficatorPaymentAnalytics,
            logger = component.logger,
            diagnostic = component.diagnostic,
            paymentConfirmation = confirmation,
        )
    }

    private val webView: WebView by withId(R.id.confirmation_webview)

    /**
     * Created on first use; the page-loaded callback cancels the view model's timeout.
     */
    private val webViewController by lazy {
        WebViewControllerFactory.create3dsWebViewController(
            webView,
            component.webViewDependencies.settings,
            component.diagnostic,
            component.logger,
            PayUIScreenLogTag.PAYMENT_SCREEN,
            viewModel::onWebPageLoaded,
        )
    }

    /**
     * Pause the web view before the fragment's own pause handling runs; onResume mirrors this by
     * resuming it only after super.
     */
    override fun onPause() {
        webViewController.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        webViewController.resume()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        view.applyInsets {
            top()
            bottom()
        }
        // Log and report the opening only on first creation, so a screen rebuilt from saved state
        // is not counted as opened twice.
        if (savedInstanceState == null) {
            val value = viewModel
            value.logger.info(
                PayUIScreenLogTag.PAYMENT_SCREEN,
                "3ds.Opened: url=${value.paymentConfirmation.url}",
            )
            value.tarifficatorPaymentAnalytics.reportConfirmationOpened(value.paymentConfirmation.paymentParams.paymentType)
        }
        // Runs on every view creation, recreations included, so the page is loaded again whenever
        // the view is rebuilt.
        webViewController.loadUrl(confirmation.url, null)
    }

    /**
     * Read from the arguments on each access; throws if the arguments or the parcelable under
     * CONFIRMATION_ARGS_KEY are missing.
     */
    private val confirmation: TarifficatorPaymentState.PaymentConfirmation
        get() = arguments?.let {
            getParcelableCompat(
                it,
                CONFIRMATION_ARGS_KEY,
                TarifficatorPaymentState.PaymentConfirmation::class.java,
            )
        } ?: error("Arguments not found")

    companion object {

        private const val CONFIRMATION_ARGS_KEY = "CONFIRMATION_ARGS_KEY"
    }
}
