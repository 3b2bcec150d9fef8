/*
 * Drives an upsale screen whose view shows one of several layouts (a progress bar, the upsale
 * content, a 3DS web page, or a loading bottom sheet over the content), chosen by the state the
 * view model publishes. Dependencies and the view model factory come lazily from the fragment's
 * scope. onViewCreated builds one controller per view, sends content clicks and 3DS page loads
 * back to the view model, and then collects state only while the view lifecycle is at least
 * started. The web view controller is kept in a field from view creation to view destruction so
 * that pause and resume calls can reach it.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.ui.upsale

import analytics.UpsaleAnalytics
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.flowWithLifecycle
import bindings.ViewBindingProperty
import com.apollographql.apollo.internal.a_2
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.home.common.utils.lifecycleCoroutineScope
import com.yandex.plus.home.webview.WebViewController
import com.yandex.plus.pay.ui.common.api.web.WebViewControllerFactory
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.common.BottomSheetLoadingView
import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.common.BottomSheetLoadingViewController
import com.yandex.plus.core.analytics.logging.Logger
import params.tagParameters
import paydependencies.PlusPayConfig
import paydependencies.UrlLauncher
import ru.yandex.mobile.gasstations.R
import scoping.requireScope
import sslresolver.PlusHomeBridge
import uiext.applyInsets
import uiext.viewModelFactory
import upsalestate.UpsaleState
import viewmodelowner.StoreAndRegistryOwner

internal class UpsaleFragment : Fragment(R.layout.pay_sdk_fragment_tarifficator_upsale) {

    /**
     * Each of these values is resolved from the scope on first access, and all of them are first
     * used in onViewCreated, so the scope is read only once a view exists.
     */
    private val analytics by lazy { requireScope().get<UpsaleAnalytics>() }
    private val paymentTracker by lazy { requireScope().get<Logger>() }
    private val sslErrorResolver by lazy {
        // Unlike the other lookups, this one passes extra parameters. The result becomes the SSL
        // error resolver of the 3DS web view controller.
        requireScope().get<PlusHomeBridge>(null) { tagParameters("TarifficatorUpsale3DSWebView") }
    }
    private val upsaleDependencies by lazy { requireScope().get<PlusPayConfig>() }
    private val urlLauncher by lazy { requireScope().get<UrlLauncher>() }

    /**
     * The view model is stored in this fragment's own viewModelStore, so it survives configuration
     * changes but not removal of the fragment. Its factory is built from the scope only when the
     * view model is first created.
     */
    private val viewModel: UpsaleViewModel by createViewModelLazy(
        UpsaleViewModel::class,
        { viewModelStore },
        {
            val scope = requireScope()
            // The fragment itself serves as both the store owner and the registry owner handed to
            // the factory.
            val owner = StoreAndRegistryOwner(this, this)
            val storeOwner = owner.storeOwner
            val registryOwner = owner.registryOwner
            scope.viewModelFactory(a_2(UpsaleViewModel::class, null, null, storeOwner, registryOwner))
        }
    )

    /**
     * Non-null only between onViewCreated and onDestroyView. Outside that window, onPause and
     * onResume skip the controller.
     */
    private var webViewController: WebViewController? = null

    // Views are looked up lazily and bound to the view lifecycle.
    private val progressBar: ProgressBar by ViewBindingProperty(
        { viewLifecycleOwner.lifecycle },
        { property ->
            try {
                requireView().findViewById<View>(R.id.upsale_loading_progress_bar) as ProgressBar
            } catch (e: ClassCastException) {
                // The cast failure is wrapped with the property name so that the binding that
                // failed can be identified.
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        }
    )
    private val webView: WebView by ViewBindingProperty(
        { viewLifecycleOwner.lifecycle },
        { property ->
            try {
                requireView().findViewById<View>(R.id.upsale_webview) as WebView
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        }
    )
    private val upsaleContentView: UpsaleContentView by ViewBindingProperty(
        { viewLifecycleOwner.lifecycle },
        { property ->
            try {
                requireView().findViewById<View>(R.id.upsale_content_view) as UpsaleContentView
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        }
    )
    private val bottomSheetLoadingView: BottomSheetLoadingView by ViewBindingProperty(
        { viewLifecycleOwner.lifecycle },
        { property ->
            try {
                requireView().findViewById<View>(R.id.upsale_bottom_sheet_loading_view) as BottomSheetLoadingView
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        }
    )

    /**
     * The controller is cleared before the view is torn down, so lifecycle callbacks made while no
     * view exists do not reach its web view.
     */
    override fun onDestroyView() {
        webViewController = null
        super.onDestroyView()
    }

    override fun onPause() {
        // The controller is paused before the fragment's own onPause and resumed after
        // super.onResume.
        webViewController?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        webViewController?.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The top inset goes to the root view, and the bottom inset goes to both views that can
        // fill the lower part of the screen.
        view.applyInsets { applyTop() }
        upsaleContentView.applyInsets { applyBottom() }
        webView.applyInsets { applyBottom() }

        // Back press is ignored while a payment is in progress.
        requireActivity()
            .onBackPressedDispatcher
            .addCallback(viewLifecycleOwner) {
                // The state is read when the back press happens. Every other state closes the
                // screen through the view model.
                when (viewModel.state.value) {
                    is UpsaleState.Loading,
                    is UpsaleState.Content,
                    is UpsaleState.ThreeDs -> viewModel.close()
                    is UpsaleState.PaymentLoading -> Unit
                }
            }

        // Accept and reject clicks go straight to the view model, and link clicks open through the
        // URL launcher.
        val upsaleContentViewController = UpsaleContentViewController(
            contentView = upsaleContentView,
            useSummaryAsDisclaimerSubtitle = upsaleDependencies.useSummaryAsDisclaimerSubtitle,
            onLinkClickListener = urlLauncher::launchUrl,
            onAcceptClickListener = viewModel::onAcceptUpsale,
            onRejectClickListener = viewModel::onRejectUpsale
        )
        // This local val shadows the field, so the collector below works with a non-null
        // controller, while the field copy serves the lifecycle callbacks.
        val webViewController = WebViewControllerFactory.create3dsWebViewController(
            webView = webView,
            sslErrorResolver = sslErrorResolver,
            analytics = analytics,
            buyButtonTapTracker = paymentTracker,
            logTag = PayUILogTag.TARIFFICATOR,
            external3dsRedirectHandler = viewModel::on3dsWebPageLoaded,
        ).also {
            this.webViewController = it
        }
        val bottomSheetLoadingViewController = BottomSheetLoadingViewController(bottomSheetLoadingView)

        // Remembers the previously delivered state for the ThreeDs check. Because it is local to
        // this call, a newly created view starts from null and loads the page again.
        var lastState: UpsaleState? = null
        viewModel.state
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .collectInScope(lifecycleCoroutineScope()) { state ->
                val previousState = lastState
                lastState = state
                when (state) {
                    is UpsaleState.Loading -> {
                        progressBar.visibility = View.VISIBLE
                        webView.visibility = View.GONE
                        bottomSheetLoadingViewController.hide()
                        // The content view is hidden directly here because the Loading state
                        // carries no upsale to bind.
                        upsaleContentViewController.contentView.visibility = View.GONE
                    }
                    is UpsaleState.PaymentLoading -> {
                        progressBar.visibility = View.GONE
                        webView.visibility = View.GONE
                        // The content stays bound beneath the loading sheet. For example, going
                        // from Content to PaymentLoading keeps the same upsale on screen and adds
                        // the summary overlay.
                        bottomSheetLoadingViewController.showLoading(
                            summaryPaidText = state.summaryPaidText,
                            summaryVisibility = state.summaryVisibility
                        )
                        upsaleContentViewController.bind(state.upsale)
                    }
                    is UpsaleState.Content -> {
                        progressBar.visibility = View.GONE
                        webView.visibility = View.GONE
                        bottomSheetLoadingViewController.hide()
                        upsaleContentViewController.bind(state.upsale)
                    }
                    is UpsaleState.ThreeDs -> {
                        progressBar.visibility = View.GONE
                        webView.visibility = View.VISIBLE
                        // The page loads only when the state changes, so a re-delivery after the
                        // collection restarts keeps the page as it is.
                        if (state != previousState) webViewController.loadUrl(state.url)
                        bottomSheetLoadingViewController.hide()
                        // The upsale content is hidden so that only the 3DS page is shown until
                        // the view model moves to another state.
                        upsaleContentViewController.contentView.visibility = View.GONE
                    }
                }
            }
    }
}
