/*
 * Creates a payment SDK web view, themed with colors resolved from the fragment's binding. Its
 * call permission setting is resolved from the view model's verification status.
 */
package com.yandex.bank.sdk.screens.replenish.presentation

import permissions.CallPermissionUtils
import theming.resolveThemeColors

private class RenderPaymentSdkWebView(private val fragment: ReplenishFragment) : () -> Any {

    override fun invoke(): Any {
        val theme = resolveThemeColors(fragment.binding)
        return fragment.paymentSdkWebViewFactory.create(
            theme,
            CallPermissionUtils.resolve(fragment.viewModel.verificationStatus)
        )
    }
}
