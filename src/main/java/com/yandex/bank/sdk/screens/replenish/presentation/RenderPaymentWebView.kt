/*
 * Shows the 3DS web view only when threeDsVisible is set, and each such render loads the state's
 * 3DS URL. When the flag is off, no URL is loaded and the view is hidden through both isVisible
 * and hide().
 */
package com.yandex.bank.sdk.screens.replenish.presentation

import androidx.core.view.isVisible
import paymentsdk.PaymentSdkWebView
import replenishstate.ReplenishViewState
import viewutils.hide
import viewutils.show

private class RenderPaymentWebView(private val viewState: ReplenishViewState) : (PaymentSdkWebView) -> Unit {

    override fun invoke(sdkWebView: PaymentSdkWebView) = sdkWebView.run {
        view.isVisible = viewState.threeDsVisible
        if (viewState.threeDsVisible) loadUrl(viewState.urlFor3ds.toString())
        view.run { if (viewState.threeDsVisible) show() else hide() }
    }
}
