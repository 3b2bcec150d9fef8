/*
 * Shows a 3DS payment confirmation page in a WebView, with the confirmation read from the fragment
 * arguments and passed both to the view model and to the URL load. Each new view gets its own
 * lazily built web view controller. That controller's page-loaded callback cancels the view
 * model's timeout, and pause and resume are forwarded to it.
 */
package com.yandex.plus.pay.ui.internal.feature.confirmation

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import fragments.BaseTarifficatorFragment
import com.yandex.plus.pay.ui.common.api.web.create3dsWebViewController
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.TarifficatorPaymentState
import com.yandex.plus.pay.ui.internal.common.PayUIScreenLogTag
import com.yandex.plus.pay.ui.internal.di.sharedScreensComponent
import bundle.getParcelableCompat
import insets.applyInsets
import ru.yandex.mobile.gasstations.R
import viewbinding.ViewBindingProperty
import viewmodel.viewModel

internal class TarifficatorConfirmationFragment :
    BaseTarifficatorFragment(R.layout.pay_sdk_fragment_tarifficator_confirmation) {

    private val component by sharedScreensComponent()
    /**
     * Built on first access, reading the confirmation from the arguments at that moment, so the
     * arguments must be set before the view model is first used.
     */
    private val viewModel: TarifficatorConfirmationViewModel by viewModel {
        TarifficatorConfirmationViewModel(
            tarifficatorPaymentAnalytics = component.tarifficatorPaymentAnalytics(),
            logger = component.provideLogger(),
            diagnostic = component.diagnostic(),
            paymentConfirmation = confirmation,
        )
    }

    private val webView: WebView by ViewBindingProperty({ viewLifecycleOwner.lifecycle }) { requireView().findViewById<WebView>(R.id.confirmation_webview) }

    /**
     * Created on first use for each view; the page-loaded callback cancels the view model's timeout.
     */
    private val webViewController
        get() = webViewControllerHolder.value

    /**
     * Starts as an unevaluated lazy, so no controller is built before a view exists; onViewCreated
     * swaps in a new one.
     */
    private var webViewControllerHolder = newWebViewController()

    private fun newWebViewController() = lazy {
        create3dsWebViewController(
            webView,
            component.provideSslErrorResolverFactory().createTarifficator3dsResolver(),
            component.diagnostic(),
            component.provideLogger(),
            PayUIScreenLogTag.PAYMENT_SCREEN,
            viewModel::onWebPageLoaded,
        )
    }

    override fun onPause() {
        webViewController.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        webViewController.onResume()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Replaced on every view creation so the controller wraps this view's WebView rather than
        // one from an earlier, destroyed view.
        webViewControllerHolder = newWebViewController()
        view.applyInsets {
            top()
            bottom()
        }
        // Logging and the opened report run only on first creation, not when the fragment is
        // restored from saved state.
        if (savedInstanceState == null) {
            val value = viewModel
            value.logger.info(
                PayUIScreenLogTag.PAYMENT_SCREEN,
                "3ds.Opened: url=${value.paymentConfirmation.confirmation}",
            )
            value.tarifficatorPaymentAnalytics.reportConfirmationOpened(value.paymentConfirmation.paymentType)
        }
        // The URL is loaded on every view creation, including after restore, with no extra
        // headers.
        webViewController.loadUrl(confirmation.confirmation, emptyMap())
    }

    private val confirmation: TarifficatorPaymentState.PaymentConfirmation
        get() = arguments?.let {
            it.getParcelableCompat(
                CONFIRMATION_ARGS_KEY,
                TarifficatorPaymentState.PaymentConfirmation::class.java,
            )
        } ?: error("Arguments not found")

    companion object {

        const val CONFIRMATION_ARGS_KEY = "CONFIRMATION_ARGS_KEY"
    }
}
