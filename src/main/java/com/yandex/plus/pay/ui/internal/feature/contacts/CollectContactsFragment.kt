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
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbarController
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState
import com.yandex.plus.pay.ui.internal.di.sharedScreensComponent
import drawables.PayToolbarRouter
import fragments.BaseTarifficatorFragment
import payconfig.PlusPayConfig
import paywebbridge.BuiltinWebBridge
import ru.yandex.mobile.gasstations.R
import scopes.requireScope
import viewmodel.ViewModelFactoryAdapter
import viewutils.setOnClickAction

/**
 * The backend's contacts page after a paid offer, loaded as the signed-in user with the JS bridge (the family invite
 * screen's layout); it shows once the page says it is loaded. Its skip button and the toolbar's close go on to the next step.
 */
internal class CollectContactsFragment : BaseTarifficatorFragment(R.layout.pay_sdk_fragment_family) {

    private val screensComponent by sharedScreensComponent()

    private lateinit var webViewController: WebViewController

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

    override fun onPause() {
        webViewController.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        webViewController.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webView = view.findViewById<WebView>(R.id.family_web_view)
        val progressBar = view.findViewById<View>(R.id.family_progress_bar)
        val skipButton = view.findViewById<Button>(R.id.family_skip_button)
        PlusPayToolbarController(
            view.findViewById(R.id.checkout_toolbar),
            requireScope().get<PayToolbarRouter>(),
            requireScope().get<PlusPayConfig>().imageLoader,
        ) { screensComponent.coordinator().cancel() }
        skipButton.setOnClickAction { screensComponent.coordinator().cancel() }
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
        webViewController.loadUrl(viewModel.state.value.contactsUrl, screensComponent.familyInviteWebHelper().headers())
        viewModel
            .state
            .flowWithLifecycle(lifecycle = viewLifecycleOwner.lifecycle)
            .collectInScope(coroutineScopeOf(this)) { state ->
                skipButton.text = state.skipText
                webView.visibility = if (state.isLoaded) View.VISIBLE else View.GONE
                progressBar.visibility = if (state.isLoaded) View.GONE else View.VISIBLE
            }
    }

    companion object {
        const val COLLECT_CONTACTS_ARGS_KEY = "COLLECT_CONTACTS_ARGS_KEY"
    }
}
