/*
 * Shows a family-invite web page in a fragment. The view model's state flow drives the web view,
 * progress bar and skip button, and its effects flow opens a system share sheet. A web view
 * controller is built lazily for each view. Its message handlers and JS interface send page events
 * back into the same view model, and it reports a page-loaded event when an invite is present.
 * Toolbar state comes from a separate view model and is applied through a toolbar controller. All
 * three flows are collected only while the view lifecycle is at least STARTED.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.ui.family

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.flowWithLifecycle
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.home.common.utils.lifecycleCoroutineScope
import com.yandex.plus.home.common.utils.scopeInject
import com.yandex.plus.home.common.utils.scopeViewModel
import com.yandex.plus.home.common.utils.withId
import com.yandex.plus.home.webview.WebViewController
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbar
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbarController
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import config.FamilyWebConfig
import di.parametersOfSource
import insets.applyInsets
import com.yandex.plus.core.analytics.logging.Logger
import messaging.CompositeMessageHandler
import messaging.MessageHandler
import paytoolbar.FamilyToolbarViewModel
import router.PayToolbarRouter
import ru.yandex.mobile.gasstations.R
import settings.PlusPayConfig
import ssl.PlusHomeBridge
import views.setSafeClickListener
import web.PayJsInterface
import web.PayWebMessageHandler

internal class FamilyFragment : Fragment(R.layout.pay_sdk_fragment_tarifficator_family) {

    // URL currently shown in the web view; the page is reloaded only when it changes
    private var loadedUrl: String? = null

    private val logger: Logger by scopeInject()
    private val profile: FamilyWebConfig by scopeInject()
    private val toolbarRouter: PayToolbarRouter by scopeInject()
    private val toolbarConfig: PlusPayConfig by scopeInject()

    private val sslErrorResolver: PlusHomeBridge by scopeInject(
        parametersDefinition = { parametersOfSource("TarifficatorFamilyInvite") }
    )

    private val toolbarViewModel: FamilyToolbarViewModel by scopeViewModel()
    private val familyViewModel: FamilyViewModel by scopeViewModel()

    private val toolbar by withId<PlusPayToolbar>(R.id.checkout_toolbar)

    private val webView by withId<WebView>(R.id.family_web_view)

    private val skipButton by withId<Button>(R.id.family_skip_button)

    private val progressBar by withId<ProgressBar>(R.id.family_progress_bar)

    /**
     * Created lazily on first use for each view, which is the first Content state, so the view
     * lookups it needs already resolve.
     */
    private val webViewController
        get() = webViewControllerHolder.value

    /**
     * Holds the lazy controller for the current view. It is replaced in onViewCreated, so each new
     * view hierarchy gets a controller bound to its own WebView, not to a destroyed one.
     */
    private var webViewControllerHolder = newWebViewController()

    /**
     * Wrapping construction in lazy defers the view lookups and scoped injections until the first
     * Content state calls load. By then the view exists.
     */
    private fun newWebViewController() = lazy {
        WebViewController(
            webView,
            CompositeMessageHandler(
                arrayOf<MessageHandler>(
                    FamilyMessageHandler(this),
                    PayWebMessageHandler(profile),
                )
            ),
            { addJsInterface(PayJsInterface(FamilyJsCallbacks(familyViewModel))) },
            null,
            null,
            null,
            null,
            { _, _ ->
                val viewModel = familyViewModel
                // If no invite is present, the page-loaded report is skipped silently. The session
                // and offer ids come from the invite.
                viewModel.invite?.let {
                    viewModel.analytics.reportPageLoaded(it.sessionId, it.offerId)
                }
            },
            sslErrorResolver,
            false,
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both resets are needed when the view is recreated. Without the new holder, the
        // controller would keep the old WebView. Without clearing loadedUrl, a Content state with
        // the same URL would match the old value and never load into the new WebView.
        webViewControllerHolder = newWebViewController()
        loadedUrl = null
        view.applyInsets {
            applyTopPadding()
            applyBottomPadding()
        }
        val toolbarViewController = PlusPayToolbarController(
            toolbar,
            toolbarRouter,
            toolbarConfig.toolbarStyle,
            familyViewModel::onCloseButtonClicked,
        )

        skipButton.setSafeClickListener {
            familyViewModel.onSkipButtonClicked()
        }

        // flowWithLifecycle stops collection when the view lifecycle drops below STARTED and
        // resumes it afterwards. A state re-emitted on resume is applied again.
        toolbarViewModel.toolbarState.flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .collectInScope(lifecycleCoroutineScope()) {
                toolbarViewController.applyState(it)
            }

        familyViewModel.state.flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .collectInScope(lifecycleCoroutineScope()) { state ->
                when (state) {
                    is FamilyState.Content -> {
                        // Reloads only when the URL differs. For example, Content(url=A,
                        // isLoaded=false) followed by Content(url=A, isLoaded=true) loads A once,
                        // and the second state only swaps the progress bar for the web view.
                        if (loadedUrl != state.url) {
                            loadedUrl = state.url
                            webViewController.load(state.url, state.headers)
                        }
                        // The web view and progress bar are always shown in opposite states, so
                        // exactly one of them is visible in Content.
                        webView.isVisible = state.isLoaded
                        progressBar.isVisible = !state.isLoaded
                        skipButton.isVisible = true
                        skipButton.text = state.skipButtonText
                    }

                    is FamilyState.Loading -> {
                        // Loading hides the web view but does not clear loadedUrl. A later Content
                        // state with the same URL therefore shows the existing page without
                        // reloading it.
                        progressBar.isVisible = true
                        skipButton.isVisible = false
                        webView.isVisible = false
                    }
                }
            }

        familyViewModel.effects.flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .collectInScope(lifecycleCoroutineScope()) { e ->
                when (e) {
                    is FamilyScreenEffect.Share -> with(requireContext()) {
                        try {
                            val intent = Intent(Intent.ACTION_SEND).apply {
                                type = e.mimeType
                                putExtra(Intent.EXTRA_TITLE, e.title)
                                putExtra(Intent.EXTRA_TEXT, e.text)
                            }
                            val chooserIntent = Intent.createChooser(intent, null).apply {
                                // NEW_TASK lets startActivity run from this Context even when it
                                // is not an Activity.
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            startActivity(chooserIntent)
                        } catch (ignore: ActivityNotFoundException) {
                            logger.error(PayUILogTag.TARIFFICATOR, "There is no intent handler for sharing", ignore)
                        }
                    }
                }
            }
    }
}
