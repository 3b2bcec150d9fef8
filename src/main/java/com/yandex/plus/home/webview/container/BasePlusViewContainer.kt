/*
 * Hosts a stack of modal screens (web stories, story lists, smart and simple web views, and a
 * service info screen) over a shared shadow, and handles the open requests that arrive through
 * WebViewOpener. Each open method calls showModal to build a fresh container with a
 * ModalViewBehavior, creates its content from a factory inside the block, and hands both to
 * addModalView, which adds the container to plusSdkRootContainer and pushes a tagged holder onto
 * modalViews. Hiding runs through modalCallback.onHide, which pops the holder; when the stack
 * empties, the shadow and the per-session references are reset. Deeplink and standalone requests
 * are delegated to the presenter, which is attached and resumed while the view is in a window.
 */
package com.yandex.plus.home.webview.container

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.view.doOnLayout
import bank.BankRouter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.play.core.assetpacks.v0_2
import com.yandex.passport.internal.ui.social.authenticators.h_2
import com.yandex.plus.home.featureflags.PlusSdkFlags
import com.yandex.plus.home.utils.DeeplinkChecker
import com.yandex.plus.home.webview.WebViewMessageSender
import com.yandex.plus.home.webview.WebViewOpenFormat
import com.yandex.plus.home.webview.bridge.OutMessage
import com.yandex.plus.home.webview.container.factory.StoryViewFactory
import com.yandex.plus.home.webview.container.modal.ModalView
import com.yandex.plus.home.webview.container.modal.ModalViewBehavior
import com.yandex.plus.home.webview.serviceinfo.PlusServiceInfoPresenter
import com.yandex.plus.home.webview.serviceinfo.PlusServiceInfoView
import com.yandex.plus.home.webview.simple.SimpleWebViewLayout
import com.yandex.plus.home.webview.simple.SimpleWebViewLayoutPresenter
import com.yandex.plus.home.webview.smart.PlusSmartWebPresenter
import com.yandex.plus.home.webview.smart.PlusSmartWebView
import deeplinks.isOpenUrlDeeplink
import dimensions.pxToDp
import featureflags.isEnabled
import homeevent.PlusHomeEvent
import homeevent.PlusHomeEventEmitter
import homeevent.PlusHomeEventFlowHolder
import insetsutils.insetsToPaddings
import kotlinx.coroutines.flow.Flow
import modalcontainer.ModalViewContainer
import modalstack.ClosePlusViewContainerCallback
import modalstack.CloseStoriesListCallback
import modalstack.ModalViewHolder
import modalview.ModalCallback
import modalview.ModalPreDrawListener
import modalview.ModalViewContent
import opener.WebViewOpener
import paybutton.HomePayButtonContainer
import purchase.PlusPurchaseResult
import purchase.PlusPurchaseResultFlowHolder
import reporting.SourcedReporter
import ru.yandex.mobile.gasstations.R
import serviceinfo.ServiceInfoProvider
import simpleparams.SimpleWebViewParams
import storiesrouter.WebStoriesRouter
import com.yandex.plus.home.webview.toolbar.ToolbarOptions
import viewfactory.ServiceInfoViewFactory
import viewfactory.SimpleViewFactory
import viewfactory.SmartViewFactory
import webpaddings.Paddings
import windowinsets.doOnApplyWindowInsets
import windowinsets.systemBarsInsets

/**
 * Subclasses supply the root container that modals are added to and the shadow view whose alpha
 * tracks whether any modal is open.
 */
abstract class BasePlusViewContainer(
    context: Context,
    private val storyViewFactory: StoryViewFactory,
    private val simpleViewFactory: SimpleViewFactory,
    private val smartViewFactory: SmartViewFactory,
    private val presenter: PlusViewContainerPresenter,
    private val serviceInfoViewFactory: ServiceInfoViewFactory,
    val plusHomeEventEmitter: PlusHomeEventEmitter,
    plusHomeEventFlowHolder: PlusHomeEventFlowHolder,
    plusPurchaseResultFlowHolder: PlusPurchaseResultFlowHolder,
    private val getSdkFlags: () -> PlusSdkFlags,
) : CoordinatorLayout(context, null), WebViewOpener, ModalViewContainer {

    /**
     * Read from the holder once at construction; open so a subclass may supply a different flow.
     */
    open val purchaseResult: Flow<PlusPurchaseResult> = plusPurchaseResultFlowHolder.resultFlow

    open var homeEvent: Flow<PlusHomeEvent> = plusHomeEventFlowHolder.eventFlow

    /**
     * Set by openWebStoriesView and read by openWebStoriesList; it is not cleared when modals
     * close, so a later list gets the last stories message.
     */
    var messageForStoriesList: String? = null

    /**
     * Assigned by the stories and simple web view openers, not by the smart one, read by
     * showServiceInfo, and reset to null once the last modal hides.
     */
    var serviceInfoProvider: ServiceInfoProvider? = null

    /**
     * Receives the pay-success callbacks forwarded from story views; cleared with the other
     * references when the stack empties.
     */
    var homePayButtonContainer: HomePayButtonContainer? = null

    /**
     * Fired once when the last modal hides, then reset to null, so a new callback must be set for
     * the next session.
     */
    internal var hideCallback: (() -> Unit)? = null

    /**
     * Kept in open order, so the last element is the topmost modal; onBackPressed walks it in
     * reverse and closeSimpleWebView searches from the end.
     */
    private val modalViews = ArrayList<ModalViewHolder>()

    private var serviceInfoClickCount = 0

    /**
     * Shared by every ModalView built in showModal, so all modals report hide and show through
     * this one object.
     */
    private val modalCallback = object : ModalCallback {

        override fun onHide(container: ViewGroup) {
            // Holders are matched by the container's generated id, which showModal makes unique,
            // so only the hidden modal's entry is removed.
            modalViews.removeAll { it.container.id == container.id }
            plusSdkRootContainer.removeView(container)

            // Shared state is reset only after the last modal is gone; hiding a modal that still
            // has others beneath it leaves the shadow and references in place.
            if (modalViews.isEmpty()) {
                shadow.alpha = 0f
                invokeHideCallback()
                hideCallback = null
                serviceInfoProvider = null
                homePayButtonContainer = null
            }
        }

        override fun onShow() {
            // addModalView calls onShow before recording the new holder, so an empty list here
            // means the first modal is appearing and the shadow fades in only then.
            if (modalViews.isEmpty()) {
                shadow.animate().alpha(1f).start()
            }
        }
    }

    abstract val plusSdkRootContainer: ViewGroup

    abstract val shadow: View

    // The service info screen opens after six clicks in a row.
    fun clickServiceInfo() {
        serviceInfoClickCount++

        if (serviceInfoClickCount == 6) {
            // The counter is reset before showing, so another six calls are needed to open the
            // screen again; between calls it never decays.
            serviceInfoClickCount = 0
            showServiceInfo()
        }
    }

    /**
     * The container is built but not attached; the block is expected to call addModalView, which
     * adds it to the root and records it.
     */
    fun showModal(topPadding: Int, block: (ViewGroup, ModalView) -> Unit) {
        val container = FrameLayout(context).apply {
            // onHide identifies the holder to remove by this id, so each container needs its own.
            id = View.generateViewId()
            layoutParams = CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Only the top is padded, so a card-format modal starts lower than a full-screen one.
            setPadding(0, topPadding, 0, 0)

            (layoutParams as CoordinatorLayout.LayoutParams).behavior =
                ModalViewBehavior<ViewGroup>(context, null)

            val elevation = resources.getDimension(R.dimen.plus_sdk_mu_1)
            ViewCompat.setElevation(this, elevation)

            // A clickable, focusable container consumes touches inside it instead of passing them
            // to views beneath.
            isFocusable = true
            isClickable = true
        }

        block(container, ModalView(container, modalCallback))
    }

    /**
     * The Int is passed to getDimension as a dimension resource id, and the pixel result is
     * truncated by toInt; smart views pass plus_sdk_mu_4 and simple views plus_sdk_mu_2, while
     * FULL always yields 0.
     */
    fun resolveTopPadding(openFormat: WebViewOpenFormat, cardTopMarginInDp: Int): Int = when (openFormat) {
        WebViewOpenFormat.FULL -> 0

        WebViewOpenFormat.CARD -> {
            resources.getDimension(cardTopMarginInDp).toInt()
        }
    }

    // Gives the back press to the topmost modal that handles it, hiding it if its content does not.
    fun onBackPressed(): Boolean = modalViews.asReversed()
        .any {
            // The content gets the first chance to handle the press, for example to navigate back
            // inside a web view.
            val hasViewConsumedIt = it.modalView.content?.onBackPressed() == true

            // If the content did not consume it and the sheet is still visible, it is hidden and
            // the press counts as handled; an already hidden sheet falls through to the next lower
            // modal, and an empty stack returns false.
            if (!hasViewConsumedIt && it.modalView.behavior().state != BottomSheetBehavior.STATE_HIDDEN) {
                it.modalView.hide()
                true
            } else {
                hasViewConsumedIt
            }
        }

    /**
     * Order matters: the container must be in the hierarchy before attaching content, and onShow
     * must run before the holder is added so its empty-stack check sees the state before this
     * modal.
     */
    fun addModalView(
        view: ModalViewContent,
        container: ViewGroup,
        modalView: ModalView,
        tag: String,
    ) {
        plusSdkRootContainer.addView(container)

        modalView.attach(view)
        modalView.callback.onShow()

        // The listener is registered only when the attached content exposes a view; otherwise it
        // is skipped silently.
        modalView.content?.view?.viewTreeObserver?.addOnPreDrawListener(ModalPreDrawListener(modalView))

        modalViews.add(
            ModalViewHolder(
                container = container,
                modalView = modalView,
                tag = tag
            )
        )
    }

    fun showServiceInfo() {
        // Captured before the modal is built, so the screen shows whichever provider was set last,
        // or null if none.
        val serviceInfo = serviceInfoProvider?.serviceInfo

        val topPadding = resources.getDimension(R.dimen.plus_sdk_mu_4)
        showModal(topPadding.toInt()) { container, modalView ->
            val factory = serviceInfoViewFactory
            // The factory's context is wrapped with the themed context before the view is created.
            val viewContext = factory.themedContextFactory.wrap(factory.context)
            val infoPresenter = PlusServiceInfoPresenter(
                factory.sdkStateFlow,
                factory.getDeviceId,
                factory.getUuid,
                serviceInfo,
                factory.mainDispatcher,
                factory.ioDispatcher,
                factory.logsFileManager,
            )
            val view = PlusServiceInfoView(viewContext, infoPresenter)

            addModalView(
                view = view,
                container = container,
                modalView = modalView,
                tag = "SERVICE_TAG"
            )
        }
    }

    fun adjustPaddings(
        paddings: Paddings,
        topPadding: Int,
    ): Paddings {
        // Paddings are in dp while topPadding is in pixels, so it is converted before subtracting
        // and the result is clamped at zero; for example, a top of 40 dp minus a 16 dp offset
        // gives 24, and minus 50 dp gives 0.
        val newTopPadding = (paddings.top - pxToDp(context, topPadding)).takeIf { it >= 0 } ?: 0

        return Paddings(paddings.left, paddings.right, newTopPadding, paddings.bottom)
    }

    override fun openWebStoriesView(
        url: String?,
        data: String?,
        token: String?,
        deeplink: String?,
        from: String,
        storyId: String?,
        actualMessage: String?,
        place: String?,
        paddings: Paddings,
    ) {
        // Saved so a stories list opened later from this view receives the same message.
        messageForStoriesList = actualMessage

        // Stories always open with zero top padding, at full height.
        showModal(0) { container, modalView ->
            val view = storyViewFactory.createWebStoriesView(
                url,
                data,
                token,
                deeplink,
                ClosePlusViewContainerCallback(this),
                { modalView.hide() },
                ::clickServiceInfo,
                ::showServiceInfo,
                from,
                ::onNativePaySuccess,
                ::onHostPaySuccess,
                actualMessage,
                storyId,
                place,
                paddings,
            )
            // The stories view becomes the source of data for the service info screen.
            serviceInfoProvider = view

            addModalView(
                view = view,
                container = container,
                modalView = modalView,
                tag = "STORIES_WEB_VIEW_TAG"
            )
        }
    }

    override fun openStandaloneWebView(url: String?, from: String?) {
        // Delegated to the presenter with "standalone" as the first argument and no deeplink.
        presenter.openWebView("standalone", url, from, null)
    }

    override fun closeSimpleWebView() {
        // findLast picks the most recently opened simple web view; if none is open, nothing
        // happens.
        val view = modalViews.findLast { it.tag == "SIMPLE_WEB_VIEW_TAG" }

        view?.let {
            // The content is detached before the sheet is hidden.
            it.modalView.attach(null)
            it.modalView.hide()
        }
    }

    override fun openWebStoriesList(urls: List<OutMessage.OpenStoriesList.StoryUrl>, token: String?) {
        // Lists always report "home" as their origin and reuse the message saved by the last
        // openWebStoriesView.
        showModal(0) { container, modalView ->
            val view = storyViewFactory.createWebStoriesList(
                urls,
                token,
                CloseStoriesListCallback(this),
                { modalView.hide() },
                ::clickServiceInfo,
                ::showServiceInfo,
                "home",
                ::onNativePaySuccess,
                ::onHostPaySuccess,
                messageForStoriesList,
            )

            addModalView(
                view = view,
                container = container,
                modalView = modalView,
                tag = "STORIES_WEB_VIEW_TAG"
            )
        }
    }

    override fun openSmartWebView(
        url: String?,
        deeplink: String?,
        from: String,
        webStoriesRouter: WebStoriesRouter,
        openFormat: WebViewOpenFormat,
        screenId: String?,
        place: String?,
        bankRouter: BankRouter?,
        paddings: Paddings,
        toolbarOptions: ToolbarOptions,
    ) {
        // Smart views in card format are offset by the plus_sdk_mu_4 dimension.
        val topPadding = resolveTopPadding(openFormat, R.dimen.plus_sdk_mu_4)

        showModal(topPadding) { container, modalView ->
            val factory = smartViewFactory
            // A null url is replaced by an empty string for both the message handler and the
            // presenter.
            val webViewUrl = url ?: ""
            // The web content's top inset is reduced by the modal's own top offset so the space is
            // not counted twice.
            val webViewPaddings = adjustPaddings(paddings, topPadding)
            // Events from this view are reported with the caller's origin attached.
            val reporter = SourcedReporter(factory.reporter, from)
            val webViewContext = factory.themedContextFactory.wrap(factory.context)
            val messageHandler = factory.messageHandlerFactory.create(
                webViewUrl,
                deeplink,
                factory.versionName,
                factory.localeProvider,
                factory.environment,
                factory.metricaIdProvider,
                factory.userAgentProvider,
                factory.uuidProvider,
                place,
                factory.geoLocationProvider,
                factory.themeProvider,
                factory.experimentsProvider,
                factory.accessibilityProvider,
                webViewPaddings,
            )
            val messageSender = WebViewMessageSender(factory.webViewMessageReceiver, factory.messagesAdapter)
            // The screen id falls back to "smart" when the caller gives none.
            val smartPresenter = PlusSmartWebPresenter(
                factory.homeConfiguration,
                webViewUrl,
                factory.authorizationStateInteractor,
                factory.diagnostic,
                factory.mainDispatcher,
                factory.ioDispatcher,
                factory.messagesAdapter,
                factory.plusInteractor,
                factory.changePlusSettingsInteractor,
                factory.badgeInteractor,
                factory.tracker,
                messageHandler,
                factory.openDeeplinkHandler,
                factory.openUrlHandler,
                factory.openSmartHandler,
                factory.openNativeSharingHandler,
                factory.eventReporter,
                reporter,
                factory.webViewMessageReceiver,
                webStoriesRouter,
                factory.nativePaymentController,
                factory.inAppPaymentController,
                factory.activityResultManager,
                factory.paymentFlowStat,
                messageSender,
                screenId ?: "smart",
                place,
                factory.subscriptionInfoHolder,
                bankRouter,
                factory.counterRepository,
                factory.purchaseReporter,
                from,
                factory.webViewLoadTimeout,
                factory.inMessageLoggingRulesEvaluator,
                factory.webViewErrorReporter,
            )
            // The view receives this container's onBackPressed, so its back handling goes through
            // the whole modal stack, plus this modal's hide.
            val view = PlusSmartWebView(
                webViewContext,
                ::onBackPressed,
                modalView::hide,
                smartPresenter,
                factory.activityLifecycle,
                ::clickServiceInfo,
                ::showServiceInfo,
                factory.getUserAgent,
                h_2(factory, 1),
                factory.sslErrorResolver,
                openFormat,
                factory.webViewDebugger,
                toolbarOptions,
                factory.getSdkFlags,
            )

            // Unlike the stories and simple views, the smart view is not made the service info
            // provider, so the previous provider stays in place.
            addModalView(
                view = view,
                container = container,
                modalView = modalView,
                tag = "SMART_WEB_VIEW_TAG"
            )
        }
    }

    // Deeplinks whose "url" parameters are not all trusted are opened with those parameters removed.
    override fun openDeeplink(deeplink: String?, from: String?) {
        // An invalid deeplink still reaches the presenter, with a null deeplink.
        if (DeeplinkChecker.isValidDeeplink(deeplink)) {
            val uri = Uri.parse(deeplink)
            // all returns true on an empty list, so an open-url deeplink with no url parameter is
            // treated as secure.
            val isSecure = uri.isOpenUrlDeeplink() &&
                uri.getQueryParameters("url").all { DeeplinkChecker.isTrustedUrl(it) }

            if (isSecure) {
                presenter.openWebViewWithSecureCheck(deeplink, from)
            } else {
                // For example, a query of url=A&url=B&x=1 with only A trusted is rebuilt as
                // url=A&x=1; links without a url parameter pass through unchanged.
                val actualDeeplink = if (uri.queryParameterNames.contains("url")) {
                    val newUri = uri.buildUpon().clearQuery()
                    // queryParameterNames yields each key once, and associateWith gathers every
                    // value for it, so repeated parameters are kept together.
                    uri.queryParameterNames
                        .associateWith { uri.getQueryParameters(it) }
                        .forEach { (key, values) ->
                            val actualValues = if (key == "url") {
                                values.filter { DeeplinkChecker.isTrustedUrl(it) }
                            } else {
                                values
                            }
                            v0_2.g(newUri, key, actualValues)
                        }
                    newUri.build().toString()
                } else {
                    deeplink
                }
                // Links that fail the secure check are opened with "deeplink" as the first
                // argument, without the secure-check path.
                presenter.openWebView("deeplink", null, from, actualDeeplink)
            }
        } else {
            presenter.openWebView("deeplink", null, from, null)
        }
    }

    override fun openSimpleWebView(
        uriString: String,
        needAuthorization: Boolean,
        from: String,
        toolbarOptions: ToolbarOptions,
        openFormat: WebViewOpenFormat,
    ) {
        // Simple views in card format are offset by the plus_sdk_mu_2 dimension.
        val topPadding = resolveTopPadding(openFormat, R.dimen.plus_sdk_mu_2)

        showModal(topPadding) { container, modalView ->
            val factory = simpleViewFactory
            val webViewContext = factory.themedContextFactory.wrap(factory.context)
            // The url passes through the factory's decorator before it reaches the presenter.
            val params = SimpleWebViewParams(factory.urlDecorator.decorate(uriString), needAuthorization, from)
            val simplePresenter = SimpleWebViewLayoutPresenter(
                params,
                factory.authorizationHelper,
                factory.webViewLoadTimeout,
                factory.openDeeplinkHandler,
                factory.tracker,
                factory.ioDispatcher,
                factory.activityResultManager,
                factory.diagnostic,
                factory.purchaseReporter,
                factory.webViewErrorReporter,
            )
            val view = SimpleWebViewLayout(
                webViewContext,
                ::onBackPressed,
                modalView::hide,
                factory.sslErrorResolver,
                factory.activityLifecycle,
                simplePresenter,
                ::clickServiceInfo,
                ::showServiceInfo,
                factory.webViewDebugger,
                toolbarOptions,
                openFormat,
            )
            // The simple web view becomes the source of data for the service info screen.
            serviceInfoProvider = view

            addModalView(
                view = view,
                container = container,
                modalView = modalView,
                tag = "SIMPLE_WEB_VIEW_TAG"
            )
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The presenter is attached and resumed on every attach to a window; onDetachedFromWindow
        // undoes both in the same order.
        presenter.attachView(this)
        presenter.resume()

        // Waiting for layout ensures width and height are known before the overflow check.
        doOnLayout {
            if (isWebViewOverflowing()) {
                // When the container extends under the system bars, web paddings are recomputed
                // from the system bar insets each time insets are applied; otherwise they are set
                // once to EMPTY.
                doOnApplyWindowInsets { _, insets, _ ->
                    presenter.webViewPaddings.value = insetsToPaddings(insets.systemBarsInsets(), context, 0, 30)
                    insets
                }
            } else {
                presenter.updateWebViewPaddings(Paddings.EMPTY)
            }
        }
    }

    /**
     * Open so a subclass can change what happens when the last modal hides.
     */
    open fun invokeHideCallback() {
        hideCallback?.invoke()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.detachView()
        presenter.pause()
    }

    /**
     * Forwarded only if a pay button container is set; otherwise the call does nothing.
     */
    private fun onNativePaySuccess() {
        homePayButtonContainer?.onNativePaySuccess()
    }

    private fun onHostPaySuccess() {
        homePayButtonContainer?.onHostPaySuccess()
    }

    // True when the container is larger than the root view minus the system bars.
    private fun isWebViewOverflowing(): Boolean {
        // Without root insets the container is treated as not overflowing, and the paddings become
        // EMPTY.
        val windowInsets = ViewCompat.getRootWindowInsets(this) ?: return false
        val insets = windowInsets.systemBarsInsets()

        // For example, with a root 2000 px tall and bars of 80 and 120 px, the available height is
        // 1800, so a 2000 px container overflows if the flag is enabled.
        return getSdkFlags().adaptiveWebViewInsets.isEnabled() &&
            (height > rootView.height - insets.top - insets.bottom ||
                width > rootView.width - insets.left - insets.right)
    }
}
