/*
 * Runs PlusHomeWebPresenter against hand-made collaborators and checks what it does with page
 * messages and loading errors. Every dispatcher is Dispatchers.Unconfined, so the work a call
 * starts runs before the call returns and each test can assert right after it. Stubs append to
 * calls in the order the presenter reaches them, the router appends routed addresses, and signIn
 * sets what the host answers to a sign-in request. The tests take their presenter from
 * presenter(), so the view is attached before any message arrives.
 */
package com.yandex.plus.home.webview.home

import action.NavigationAction
import android.net.Uri
import auth.AuthorizationCallback
import auth.AuthorizationCallbackWrapper
import auth.AuthorizationResult
import auth.LogoutCallbackWrapper
import com.google.gson.Gson
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.config.Environment
import com.yandex.plus.core.state.UpdateTargetNotifier
import com.yandex.plus.core.utils.SslErrorResolver
import com.yandex.plus.home.analytics.payment.PlusPaymentStat
import com.yandex.plus.home.api.authorization.AuthorizationInteractor
import com.yandex.plus.home.api.config.PlusHomeBundle
import com.yandex.plus.home.navigation.NavigationReason
import com.yandex.plus.home.pay.PayError
import com.yandex.plus.home.settings.domain.ChangePlusSettingsInteractor
import com.yandex.plus.home.webview.WebViewMessageReceiver
import com.yandex.plus.home.webview.bridge.InMessageLoggingRulesEvaluatorImpl
import com.yandex.plus.home.webview.bridge.OutMessage
import com.yandex.plus.home.webview.bridge.PlusWebMessagesAdapter
import homeevent.WebHomeEvent
import homeview.PlusHomeWebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import launchparams.PlusHomeLaunchParams
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import paybutton.PayButtonConfig
import paybutton.PayButtonFacade
import paybutton.PayButtonFacadeFactory
import purchase.PurchaseConfig
import purchase.PurchaseController
import router.ActionRouter
import router.StoriesNavigator
import statesender.StateSenderFactory

@RunWith(RobolectricTestRunner::class)
class PlusHomeWebPresenterTest {

    /**
     * One ordered log shared by the view, pay button, stats, metrics and purchase stubs; each
     * assertion compares the whole list, so an extra or missing call fails.
     */
    private val calls = mutableListOf<String>()
    private val routed = mutableListOf<String>()
    /**
     * What the host returns for the next sign-in request; Cancelled until a test changes it.
     */
    private var signIn: AuthorizationResult = AuthorizationResult.Cancelled

    /**
     * Every converter below builds a Link, which lets the router cast any action it gets and
     * record its address.
     */
    private data class Link(val url: String) : NavigationAction

    /**
     * Only dismiss, showError, showSslErrorDialog and showContent leave a trace, and the error
     * title is logged after "error " so a test can check the exact text.
     */
    private val view = object : PlusHomeWebView {
        override fun dismiss() { calls += "dismiss" }
        override fun showError(title: String?) { calls += "error $title" }
        override fun showSslErrorDialog() { calls += "ssl dialog" }
        override fun hidePayButtonLoading() = Unit
        override fun sendJsonEvent(jsonEventString: String) = Unit
        override fun showPayButton(payButtonConfig: PayButtonConfig) = Unit
        override fun showPayError(payError: PayError) = Unit
        override fun showPurchaseSuccess() = Unit
        override fun hidePayButton() = Unit
        override fun showContent() { calls += "content" }
        override fun showServiceInfo(title: String?) = Unit
        override fun loadUrl(url: String, headers: Map<String, String>?) = Unit
        override fun showPayButtonLoading() = Unit
    }

    /**
     * The factory below hands this object to the presenter, so its recorded calls land in the same
     * list as the view's.
     */
    private val payButton = object : PayButtonFacade {
        override fun listenHomeSubscription() = Unit
        override fun listenStorySubscription(storyId: String?) = Unit
        override fun startReceiveHomeSubscription(message: String?, place: String?) { calls += "pay button updated" }
        override fun startReceiveStorySubscription(storyId: String?, message: String?, place: String?) = Unit
        override fun onPurchaseProductRequest(outMessage: OutMessage.PurchaseProductRequest) { calls += "purchase ${outMessage.productId}" }
        override fun requestProducts(trackId: String?) { calls += "products $trackId" }
        override fun onWebViewReady() { calls += "pay button ready" }
        override fun onPaymentCancelled() { calls += "payment cancelled" }
        override fun onPayButtonClick() = Unit
        override fun onPayButtonShown() = Unit
        override fun onNativePayClick() = Unit
        override fun onChooseCardClick() = Unit
        override fun onPurchaseDismissed() = Unit
        override fun onPurchaseStatus(purchaseStatus: PlusPaymentStat.PurchaseType?, error: String?) = Unit
        override fun onResume() = Unit
        override fun onStorySelected(storyId: String?) = Unit
        override fun onAuthorizationResult(authorizationResult: auth.AuthorizationResult) = Unit
        override fun onClose() = Unit
    }

    private val refusingSslErrors = object : SslErrorResolver {
        // Returns false for every SSL error it is handed.
        override fun resolve(handler: android.webkit.SslErrorHandler, error: android.net.http.SslError) = false
    }

    private fun presenter(): PlusHomeWebPresenter = newPresenter().also { it.attachView(view) }

    private fun newPresenter(): PlusHomeWebPresenter {
        val main = Dispatchers.Unconfined
        val host = object : AuthorizationCallback {
            // Answers at once with the current signIn, so under the unconfined dispatcher the
            // result is handled inside onMessageReceived.
            override fun requestAuthorization(callback: AuthorizationCallbackWrapper) = callback.onResult(signIn)
            override fun requestLogout(callback: LogoutCallbackWrapper) = Unit
        }
        val router = object : ActionRouter {
            override fun route(action: NavigationAction, reason: NavigationReason, scope: CoroutineScope) {
                routed += (action as Link).url
            }
        }
        return PlusHomeWebPresenter(
            launchParams = PlusHomeLaunchParams(PlusHomeBundle(), "target"),
            mainDispatcher = main, ioDispatcher = main, defaultDispatcher = main,
            storiesNavigator = object : StoriesNavigator {
                override fun openStoriesList(story: List<OutMessage.OpenStoriesList.StoryUrl>, sessionId: String, targetId: String?, reason: NavigationReason) = Unit
                override fun openStories(storiesId: String, storyId: String?, sessionId: String, targetId: String?, reason: NavigationReason) {
                    // Records the stories id, story id and target id in one entry.
                    calls += "stories $storiesId/$storyId for $targetId"
                }
            },
            messagesAdapter = PlusWebMessagesAdapter(Gson()),
            localSettingCallback = object : localsettings.LocalSettingCallback {},
            changeSettingsInteractor = ChangePlusSettingsInteractor(object : com.yandex.plus.home.settings.domain.SettingsRepository {
                override fun findSetting(key: String) = null
            }, main),
            homeActions = object : homeview.HomeActions { override fun onUserTappedSubscription() = Unit },
            plusFacade = object : facade.PlusFacade {},
            webViewDiagnostic = object : webviewdiagnostic.WebViewDiagnostic {
                override fun reportReceivedError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String) = Unit
                override fun reportSslError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String?) = Unit
                override fun reportHttpError(isMainFrame: Boolean, url: String?, method: String?, code: Int, description: String?) = Unit
            },
            webMessagesDiagnostic = object : diagnostic.WebMessagesDiagnostic {},
            authDiagnostic = object : diagnostic.AuthDiagnostic {},
            webEventSender = object : webstat.WebEventSender {
                // Records each metrics event by its name.
                override fun send(event: OutMessage.SendMetricsEvent) { calls += "metrics ${event.eventName}" }
            },
            getSelectedCardId = { "card-1" },
            accountStateFlow = MutableStateFlow<UserState?>(UserState.Unauthorized),
            authorizationInteractor = AuthorizationInteractor(host, main),
            viewLoadingBenchmark = object : com.yandex.plus.home.benchmark.ViewLoadingBenchmark { override fun onLoadingError() = Unit },
            purchaseController = PurchaseController(),
            plusCounterInteractor = object : counter.PlusCounterInteractor {},
            eventReporter = object : reporter.WebHomeEventReporter {
                override val sessionId = "session"
                override fun report(event: WebHomeEvent) = Unit
            },
            purchaseReporter = com.yandex.plus.home.analytics.PlusWebHomePurchaseReporter({ error("not reported") }, MutableStateFlow(UserState.Unauthorized)),
            webViewMessageReceiver = WebViewMessageReceiver(main),
            webViewBridge = object : com.yandex.plus.home.webview.PlusWebViewBridge {
                override fun onLogout(outMessage: OutMessage.LogoutRequest, logoutWasProcessed: Boolean) = Unit
            },
            webViewUriCreator = object : uricreator.WebViewUriCreator { override fun createUri(): Uri = Uri.parse("https://plus.example/home") },
            payPlusSettings = PurchaseConfig.PayPlusSettings(),
            environment = Environment.PRODUCTION,
            webViewStat = object : webstat.WebViewStat { override fun reportLoadingError(sessionId: String) { calls += "loading error" } },
            paymentFlowStat = object : paymentstat.PaymentFlowStat {
                override fun reportPurchaseStart(origin: String, buttonType: PlusPaymentStat.ButtonType, offer: com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter.ProductOffer, place: String, message: String?, source: PlusPaymentStat.Source, purchaseContext: String, trace: com.yandex.plus.core.paytrace.PaymentTrace) = Unit
                override fun reportPurchaseSuccess(source: PlusPaymentStat.Source, purchaseInitialState: PlusPaymentStat.PurchaseType, buttonType: PlusPaymentStat.ButtonType, targetId: String?, target: List<String>, closeOnSuccess: Boolean) = Unit
                override fun reportPurchaseCancelled(source: PlusPaymentStat.Source, purchaseInitialState: PlusPaymentStat.PurchaseType, buttonType: PlusPaymentStat.ButtonType, targetId: String?, target: List<String>, hasSelectedCard: Boolean) = Unit
                override fun reportPurchaseError(source: PlusPaymentStat.Source, purchaseInitialState: PlusPaymentStat.PurchaseType, buttonType: PlusPaymentStat.ButtonType, targetId: String?, target: List<String>, hasSelectedCard: Boolean) = Unit
            },
            payButtonDiagnostic = object : com.yandex.plus.home.analytics.payment.PlusPayButtonDiagnostic {},
            sessionId = "session",
            purchaseResultEmitter = object : purchaseresult.PurchaseResultEmitter {
                // Records each product reported as bought.
                override fun onSubscriptionBought(productId: String) { calls += "bought $productId" }
            },
            stateSenderFactory = StateSenderFactory(main, main, null, null),
            actionRouter = router,
            stringActionConverter = { Link(it) },
            openUriActionConverter = { Link(it.url.toString()) },
            openSmartActionConverter = { Link(it.url.orEmpty()) },
            openNativeSharingActionConverter = { Link(it.text) },
            nativePaymentController = notCalled(),
            inAppPaymentController = notCalled(),
            loadTimeoutMs = false,
            pageId = 1L,
            pageTag = "home",
            pageUrl = "https://plus.example/home",
            updateTargetNotifier = UpdateTargetNotifier(),
            updateTargetReporter = object : updatetarget.UpdateTargetReporter {
                override fun reportUpdateTargets(targets: Set<OutMessage.UpdateTargetsState.Target>) = Unit
            },
            resourcesProvider = object : com.yandex.plus.ui.core.gradient.ResourcesProvider { override fun resources() = error("not read") },
            payButtonFacadeFactory = object : PayButtonFacadeFactory {
                // Hands back the single stub whatever session, source or callbacks arrive, so the
                // presenter's pay button is always payButton.
                override fun create(
                    sessionId: String, targetId: String, source: PlusPaymentStat.Source, sendMessage: (com.yandex.plus.home.webview.bridge.InMessage) -> Unit,
                    showPayButton: (PayButtonConfig) -> Unit, hidePayButton: () -> Unit, showPayError: (PayError) -> Unit, showLoading: () -> Unit,
                    actionRouter: ActionRouter, trace: com.yandex.plus.core.paytrace.PaymentTrace, hostPayProvider: () -> hostpay.HostPayProvider, hideLoading: () -> Unit
                ) = payButton
            },
            homeConfigurationInteractor = object : homeconfig.HomeConfigurationInteractor {},
            inMessageLoggingRulesEvaluator = InMessageLoggingRulesEvaluatorImpl(),
            webViewPolicy = object : webpolicy.WebViewPolicy {},
            sslErrorResolver = refusingSslErrors,
            urlSecurityChecker = object : urlsecurity.UrlSecurityChecker {
                override fun isSecure(url: String, currentHost: String) = Uri.parse(url).host == Uri.parse(currentHost).host
            },
        )
    }

    @Test
    fun signInOpensOnlyTheCallbackOfThePagesOwnHost() {
        val presenter = presenter()
        // %s is replaced by each callback address below; the reason stays AUTHORIZATION_ACTION in
        // every message.
        val needAuth = """{"type":"NEED_AUTHORIZATION","trackId":"a","payload":{"reason":"AUTHORIZATION_ACTION","callbackUrl":"%s"}}"""

        presenter.onMessageReceived(needAuth.format("https://plus.example/after"))
        // A cancelled sign-in only tells the pay button the payment was cancelled; nothing is
        // routed and no error shows.
        assertEquals(listOf("payment cancelled"), calls)

        calls.clear()
        signIn = AuthorizationResult.Success(42L)
        presenter.onMessageReceived(needAuth.format("https://plus.example/after"))
        presenter.onMessageReceived(needAuth.format("https://elsewhere.example/steal"))
        // Only the callback on the page's own host reaches the router.
        assertEquals(listOf("https://plus.example/after"), routed)
        // Each of the two successful sign-ins refreshes the pay button once; the foreign callback
        // first shows the untrusted callback error and reports a loading error.
        assertEquals(listOf("pay button updated", "error untrusted callback url", "loading error", "pay button updated"), calls)
    }

    @Test
    fun onlyMainFrameErrorsBeforeReadyShowTheErrorScreen() {
        val presenter = presenter()
        // A failed subresource is ignored even before the page is ready.
        presenter.onReceivedError(isMainFrame = false, url = "https://plus.example/a.js", method = "GET", code = -2, description = "x")
        // A main-frame HTTP error before READY shows the error screen titled with its status code
        // and reports a loading error.
        presenter.onReceivedHttpError(isMainFrame = true, url = "https://plus.example/home", method = "GET", code = 503, description = null)
        // READY shows the content and tells the pay button the web view is ready.
        presenter.onMessageReceived("""{"type":"READY","trackId":"t0"}""")
        presenter.onReceivedError(isMainFrame = true, url = "https://plus.example/home", method = "GET", code = -2, description = "x")

        // The main-frame error sent after READY adds nothing, so the list ends with the READY
        // entries.
        assertEquals(listOf("error http error, status code = 503", "loading error", "content", "pay button ready"), calls)
    }

    /** A part that these pages never call. */
    private inline fun <reified T : Any> notCalled(): T =
        java.lang.reflect.Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> error("${method.name} called") } as T
}
