/*
 * Drives the silent payment screen from the view model's state stream. On first creation it asks
 * the view model to check availability and start the payment, and while the view lives, back
 * presses go to the view model. Each state hides the web view and either hides the loading view or
 * fills it through the controller.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.ui.silent

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.activity.addCallback
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.flowWithLifecycle
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.home.common.utils.coroutineScopeOf
import com.yandex.plus.pay.ui.core.internal.di.scopeViewModelFactory
import insets.applyInsets
import ru.yandex.mobile.gasstations.R
import scopes.requireScope
import silentpayment.SilentPaymentState

internal class SilentPaymentFragment : Fragment(R.layout.pay_sdk_fragment_tarifficator_silent) {

    /**
     * The view model lives in this fragment's own store and is built by the scope's factory, so it
     * outlasts view recreation along with the payment it started.
     */
    private val viewModel: SilentPaymentViewModel by createViewModelLazy(
        SilentPaymentViewModel::class,
        { viewModelStore },
        factoryProducer = { scopeViewModelFactory(requireScope(), SilentPaymentViewModel::class, null) }
    )

    /**
     * Looked up on every access, so it works only while the view exists; requireView throws
     * otherwise.
     */
    private val webView: WebView get() = requireView().findViewById(R.id.silent_payment_webview)

    private val loadingView: SilentPaymentLoadingView get() = requireView().findViewById(R.id.silent_payment_loading_view)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.applyInsets {
            paddingTop()
            paddingBottom()
        }
        // Bound to the view lifecycle, so the callback goes away with the view and never outlives
        // it.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            viewModel.onBackPressed()
        }

        val loadingViewController = SilentPaymentLoadingViewController(loadingView)
        // The payment starts with the screen; a recreated screen keeps the one under way.
        if (savedInstanceState == null) viewModel.checkSilentPaymentAvailabilityAndStart()

        // Collection pauses when the view lifecycle drops below started and resumes with the
        // latest state.
        viewModel.state.flowWithLifecycle(viewLifecycleOwner.lifecycle).collectInScope(
            coroutineScopeOf(this@SilentPaymentFragment)
        ) { state ->
            when (state) {
                is SilentPaymentState.Hidden -> {
                    webView.isVisible = false
                    loadingViewController.setContentVisible(false)
                    // Hidden, unlike Loading, takes the whole loading view off screen.
                    loadingView.isVisible = false
                }
                is SilentPaymentState.Loading -> {
                    webView.isVisible = false
                    loadingViewController.setContentVisible(false)
                    loadingView.isVisible = true
                }
                is SilentPaymentState.Content -> {
                    webView.isVisible = false
                    // The loading view's visibility is not changed here and stays as the earlier
                    // state left it.
                    loadingViewController.showContent(state.loadingContent)
                }
                is SilentPaymentState.Error -> {
                    // The purchase stays on screen, its title telling why it was not paid.
                    webView.isVisible = false
                    // With no error text, the original title is kept.
                    loadingViewController.showContent(state.loadingContent.copy(title = state.errorText ?: state.loadingContent.title))
                }
            }
        }
    }
}
