/*
 * Shows a family-invite web page inside a pay flow, with a toolbar and a skip button that forward
 * close and skip actions to the invite view model. A web view controller loads the page through a
 * composite of an invite bridge and a builtin bridge, and registers a JS interface that sends page
 * messages back to that view model. The view model's screen state drives page reloads, the skip
 * text and the progress indicator. Toolbar state comes from a separate view model, and share
 * effects open a system chooser. All view lookups go through the current view, so the controller
 * is rebuilt every time a view is created.
 */
package com.yandex.plus.pay.ui.internal.feature.family

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import bundle.getParcelableCompat
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.home.common.utils.coroutineScopeOf
import com.yandex.plus.home.webview.WebViewController
import com.yandex.plus.home.webview.bridge.PlusHomeJSInterface
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbar
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState
import com.yandex.plus.pay.ui.internal.common.PayUIScreenLogTag
import com.yandex.plus.pay.ui.internal.di.sharedScreensComponent
import insets.applyInsets
import kotlinx.coroutines.flow.distinctUntilChanged
import paywebbridge.BuiltinWebBridge
import ru.yandex.mobile.gasstations.R
import scopes.requireScope
import themes.resolveColorAttr
import viewbinding.ViewBindingProperty
import viewmodel.ViewModelFactoryAdapter
import viewmodels.FamilyToolbarViewModel
import webbridge.CompositeWebBridge

internal class FamilyInviteFragment : PayWebPageFragment() {

    private val screensComponent by sharedScreensComponent()

    /**
     * The lookup goes through requireView, so it works only while a view exists. A layout view of
     * the wrong type is rethrown as a RuntimeException that names the property, with the
     * ClassCastException as its cause.
     */
    private val toolbar: PlusPayToolbar by ViewBindingProperty(
        { viewLifecycleOwner.lifecycle },
        { property ->
            try {
                requireView().findViewById<View>(R.id.checkout_toolbar) as PlusPayToolbar
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        },
    )

    private val webView: WebView by ViewBindingProperty(
        { viewLifecycleOwner.lifecycle },
        { property ->
            try {
                requireView().findViewById<View>(R.id.family_web_view) as WebView
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        },
    )

    private val skipButton: Button by ViewBindingProperty(
        { viewLifecycleOwner.lifecycle },
        { property ->
            try {
                requireView().findViewById<View>(R.id.family_skip_button) as Button
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        },
    )

    private val progressBar: ProgressBar by ViewBindingProperty(
        { viewLifecycleOwner.lifecycle },
        { property ->
            try {
                requireView().findViewById<View>(R.id.family_progress_bar) as ProgressBar
            } catch (e: ClassCastException) {
                throw RuntimeException("Invalid view binding (see cause) for $property", e)
            }
        },
    )

    /**
     * The getter reads the holder on every call, so after onViewCreated swaps the holder, callers
     * get the controller built for the current view.
     */
    override val webViewController: WebViewController
        get() = webViewControllerHolder.value

    /**
     * The controller sits in a lazy, so building it here resolves neither the web view nor the
     * bridges until the value is first read.
     */
    private var webViewControllerHolder = newWebViewController()

    /**
     * Each call returns a new lazy that has not run yet, so replacing the holder throws away any
     * controller tied to an earlier view.
     */
    private fun newWebViewController() = lazy {
        WebViewController(
            webView = webView,
            webBridge = CompositeWebBridge(
                FamilyInviteWebBridge(this),
                BuiltinWebBridge(screensComponent.webBridgeAnalytics()),
            ),
            methodsHandler = {
                addJsInterface(PlusHomeJSInterface(FamilyInviteMessagesHandler(inviteViewModel)))
            },
            pageStartedHandler = { _, _ ->
                with(inviteViewModel) {
                    // This runs on every page start and reports the offer and url taken from the
                    // invite data the view model was built with.
                    analytics.reportWebViewShown(inviteData.paymentParams.offer, inviteData.url)
                }
            },
            logger = screensComponent.provideLogger(),
            sslErrorResolver = screensComponent.provideSslErrorResolverFactory().createFamilyInviteResolver(),
        )
    }

    /**
     * Built only from the toolbar state interactor, independent of the fragment arguments.
     */
    private val toolbarViewModel: FamilyToolbarViewModel by viewModels(
        factoryProducer = {
            ViewModelFactoryAdapter {
                // The toolbar state interactor is resolved from the scope when this view model is
                // first created.
                FamilyToolbarViewModel(
                    requireScope().get(),
                )
            }
        }
    )

    val inviteViewModel: FamilyInviteViewModel by viewModels(
        factoryProducer = {
            ViewModelFactoryAdapter {
                // Under the viewModels delegate, this factory runs only when no instance is stored
                // yet. Missing or wrong-type arguments fail here with IllegalStateException
                // "Arguments not found".
                FamilyInviteViewModel(
                    screensComponent.coordinator(),
                    screensComponent.familyInviteWebHelper(),
                    screensComponent.provideLogger(),
                    screensComponent.provideFamilyInviteMessagesAdapter(),
                    screensComponent.inviteAnalytics(),
                    screensComponent.webBridgeAnalytics(),
                    checkNotNull(
                        arguments?.getParcelableCompat(
                            FAMILY_INVITE_ARGS_KEY,
                            TarifficatorSuccessState.FamilyInvite::class.java,
                        ),
                    ) { "Arguments not found" },
                )
            }
        }
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The holder is rebuilt before any collector calls loadUrl, so the controller binds to
        // this view's WebView and not one from a destroyed view.
        webViewControllerHolder = newWebViewController()
        // The returned controller is kept so the toolbar state collector below can render into it.
        val toolbarController = bindFrame(toolbar, skipButton, inviteViewModel::onClose, inviteViewModel::onSkip)
        view.applyInsets {
            top()
            bottom()
        }
        webView.setBackgroundColor(
            view.context.resolveColorAttr(R.attr.pay_sdk_backgroundSecondaryColor)
        )
        // The page is reloaded only when the url changes.
        inviteViewModel
            .screenState
            .flowWithLifecycle(lifecycle = viewLifecycleOwner.lifecycle)
            .distinctUntilChanged { old, new -> old.inviteUrl == new.inviteUrl }
            .collectInScope(coroutineScopeOf(this)) { state ->
                webViewController.loadUrl(state.inviteUrl, state.headers)
            }
        // This collector has no distinct filter, so every emission updates the skip text and the
        // progress, even when the url stays the same.
        inviteViewModel
            .screenState
            .flowWithLifecycle(lifecycle = viewLifecycleOwner.lifecycle)
            .collectInScope(coroutineScopeOf(this)) { state ->
                skipButton.text = state.skipText
                // The page counts as loaded whenever the state does not ask for progress.
                showPage(webView, progressBar, loaded = !state.showProgress)
            }
        toolbarViewModel
            .toolbarState
            .flowWithLifecycle(lifecycle = viewLifecycleOwner.lifecycle)
            .collectInScope(coroutineScopeOf(this), toolbarController::render)
        // Only Share effects are acted on; every other effect type is ignored by this screen.
        inviteViewModel
            .effects
            .flowWithLifecycle(lifecycle = viewLifecycleOwner.lifecycle)
            .collectInScope(coroutineScopeOf(this)) { effect ->
                when (effect) {
                    is FamilyInviteEffect.Share -> {
                        val context = requireContext()
                        // If no app can take the send intent, the error is logged with the family
                        // invite tag and the screen keeps running.
                        try {
                            context.startActivity(
                                Intent.createChooser(
                                    Intent(Intent.ACTION_SEND).apply {
                                        type = effect.mimeType
                                        putExtra(Intent.EXTRA_TITLE, effect.title)
                                        putExtra(Intent.EXTRA_TEXT, effect.text)
                                    },
                                    null,
                                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                            )
                        } catch (e: ActivityNotFoundException) {
                            screensComponent.provideLogger().error(
                                PayUIScreenLogTag.FAMILY_INVITE_SCREEN,
                                "There is no intent handler for sharing",
                                e,
                            )
                        }
                    }

                    else -> Unit
                }
            }
    }

    companion object {
        /**
         * The caller must put a FamilyInvite state under this key, or creating the invite view
         * model fails.
         */
        const val FAMILY_INVITE_ARGS_KEY = "FAMILY_INVITE_ARGS_KEY"
    }
}
