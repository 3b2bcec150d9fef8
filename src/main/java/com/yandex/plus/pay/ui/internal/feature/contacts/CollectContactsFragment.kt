/*
 * Shows the contacts web page that follows a paid offer and reports its progress to the payment
 * flow. The view model is built from the shared screens component and the CollectContacts state in
 * the arguments. onViewCreated wires the toolbar and skip button and sets up the
 * WebViewController, whose JS interface forwards every page message to the view model. It then
 * loads the state's URL and collects the view model's state to update the skip text and switch
 * between progress and page.
 */
package com.yandex.plus.pay.ui.internal.feature.contacts

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import bundle.getParcelableCompat
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.home.common.utils.coroutineScopeOf
import com.yandex.plus.home.webview.WebViewController
import com.yandex.plus.home.webview.bridge.PlusHomeJSInterface
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState
import com.yandex.plus.pay.ui.internal.di.sharedScreensComponent
import com.yandex.plus.pay.ui.internal.feature.family.PayWebPageFragment
import paywebbridge.BuiltinWebBridge
import ru.yandex.mobile.gasstations.R
import viewmodel.ViewModelFactoryAdapter

/**
 * The backend's contacts page after a paid offer, loaded as the signed-in user with the JS bridge (the family invite
 * screen's layout); it shows once the page says it is loaded. Its skip button and the toolbar's close go on to the next step.
 */
internal class CollectContactsFragment : PayWebPageFragment() {

    private val screensComponent by sharedScreensComponent()

    /**
     * Assigned in onViewCreated, which runs before the base class's onResume and onPause use it.
     */
    override lateinit var webViewController: WebViewController

    private val viewModel: CollectContactsViewModel by viewModels(
        factoryProducer = {
            ViewModelFactoryAdapter {
                CollectContactsViewModel(
                    screensComponent.coordinator(),
                    screensComponent.provideCollectContactsMessagesAdapter(),
                    screensComponent.provideLogger(),
                    checkNotNull(
                        arguments?.getParcelableCompat(COLLECT_CONTACTS_ARGS_KEY, TarifficatorSuccessState.CollectContacts::class.java),
                    ) { "Arguments not found" },
                )
            }
        }
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webView = view.findViewById<WebView>(R.id.family_web_view)
        val progressBar = view.findViewById<View>(R.id.family_progress_bar)
        val skipButton = view.findViewById<Button>(R.id.family_skip_button)
        // Close and skip share this lambda, so both cancel through the coordinator.
        val cancel = { screensComponent.coordinator().cancel() }
        bindFrame(view.findViewById(R.id.checkout_toolbar), skipButton, onClose = cancel, onSkip = cancel)
        webViewController = WebViewController(
            webView = webView,
            webBridge = BuiltinWebBridge(screensComponent.webBridgeAnalytics()),
            methodsHandler = {
                addJsInterface(
                    PlusHomeJSInterface(
                        object : PlusHomeJSInterface.MessagesListener {
                            override fun onMessageReceived(message: String) = viewModel.onNewWebMessage(message)
                        },
                    ),
                )
            },
            pageStartedHandler = { _, _ -> },
            logger = screensComponent.provideLogger(),
            sslErrorResolver = screensComponent.provideSslErrorResolverFactory().createCollectContactsResolver(),
        )
        // The URL is read once from the current state; later state changes do not reload the page.
        webViewController.loadUrl(viewModel.state.value.contactsUrl, screensComponent.familyInviteWebHelper().headers())
        // flowWithLifecycle collects only while the view's lifecycle is at least STARTED.
        viewModel
            .state
            .flowWithLifecycle(lifecycle = viewLifecycleOwner.lifecycle)
            .collectInScope(coroutineScopeOf(this)) { state ->
                skipButton.text = state.skipText
                // Until isLoaded is true, the web view is GONE and the progress bar is shown.
                showPage(webView, progressBar, state.isLoaded)
            }
    }

    companion object {
        /**
         * The launcher must put a TarifficatorSuccessState.CollectContacts parcelable under this
         * key.
         */
        const val COLLECT_CONTACTS_ARGS_KEY = "COLLECT_CONTACTS_ARGS_KEY"
    }
}
