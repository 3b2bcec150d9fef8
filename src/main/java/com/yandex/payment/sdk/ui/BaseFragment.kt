package com.yandex.payment.sdk.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import component.ComponentHolder
import locator.ComponentLocator
import paymentkit.PaymentKitComponent
import url.UrlOpener

/**
 * @suppress
 */
internal abstract class BaseFragment : Fragment() {

    // Enabled by the settings flag; otherwise the return URL is opened and the feature stays off.
    private val useCloseFeature by lazy {
        // Evaluated once, on first read in onViewCreated; when skipUi is set, no URL is opened.
        val settings = ((ComponentLocator.locate(this) as ComponentHolder).paymentKitProvider().get() as PaymentKitComponent).settings()
        if (settings.skipUi) {
            return@lazy true
        }
        val returnUrl = ((ComponentLocator.locate(this) as ComponentHolder).paymentKitProvider().get() as PaymentKitComponent).config().returnUrl
        // The return URL opens only during that first read, so once per fragment instance.
        UrlOpener.openUrl(requireContext().applicationContext, returnUrl ?: "")
        return@lazy false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each view creation runs exactly one hook, based on the value cached by the lazy.
        if (useCloseFeature) {
            onCloseFeatureEnabled()
        } else {
            onCloseFeatureDisabled()
        }
    }

    /**
     * Invoked when the close feature is enabled
     */
    open fun onCloseFeatureEnabled() {}

    /**
     * Invoked when the close feature is disabled
     */
    open fun onCloseFeatureDisabled() {}
}
