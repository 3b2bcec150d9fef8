/*
 * Hosts a stack of web screens (home, smart, simple, stories and service info) inside one
 * FrameLayout, each wrapped in a modal or a simple container. An open call may push a format onto
 * openFormatHolder, picks a container kind with createLayoutParams, lets showContainer build that
 * container, then builds the content view and its presenter from a factory and hands both to
 * addContainer. addContainer attaches the container and either shows it at once and records it in
 * containers, or defers to a layout listener. When a container is hidden, handleContainerHidden
 * drops its entries, pops a format, and emits HomeEvent.Closed once the stack is empty. The shared
 * presenter is attached and resumed on window attach, detached and paused on detach, and receives
 * the paddings derived from system bar insets.
 */
package com.yandex.plus.home.webview.container

import analyticsparams.AnalyticsSource
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import billing.GoogleBillingConfig
import callbacks.SmartFactoryCallback
import com.yandex.plus.home.featureflags.PlusSdkFlags
import com.yandex.plus.home.webview.WebMessageHandler
import com.yandex.plus.home.webview.WebViewOpenFormat
import com.yandex.plus.home.webview.WebViewType
import com.yandex.plus.home.webview.bridge.OutMessage
import com.yandex.plus.home.navigation.uri.creators.HomeWebViewUriCreator
import com.yandex.plus.home.webview.container.factory.SimpleWebViewFactory
import com.yandex.plus.home.webview.container.factory.StoryViewFactory
import com.yandex.plus.home.webview.deeplink.DeeplinkWebViewType
import com.yandex.plus.home.webview.home.PlusHomeWebPresenter
import com.yandex.plus.home.webview.home.PlusHomeWebView
import com.yandex.plus.home.webview.serviceinfo.PlusServiceInfoPresenter
import com.yandex.plus.home.webview.serviceinfo.PlusServiceInfoView
import com.yandex.plus.home.webview.smart.PlusSmartWebPresenter
import com.yandex.plus.home.webview.smart.PlusSmartWebView
import com.yandex.plus.home.webview.toolbar.ToolbarOptions
import containerapi.ViewContainerParams
import displaymode.HomeViewComponent
import homeevent.HomeEvent
import homeevent.PlusHomeEventEmitterHolder
import homeevent.PlusHomeViewStateFlowHolder
import homestate.PlusHomeState
import homelisteners.ViewContainerHomeListener
import insetsutils.applyInsets
import kotlinx.coroutines.flow.Flow
import webviewpaddings.WebViewPaddings
import plusextensions.toDeeplinkType
import purchaseresult.PlusPurchaseResult
import purchaseresult.PlusPurchaseResultFlowHolder
import ru.yandex.mobile.gasstations.R
import serviceinfocallback.ServiceInfoCallback
import serviceinfoclick.ServiceInfoClickHandler
import serviceinfodata.ServiceInfoProvider
import urlopener.UrlOpenHandler
import urlutils.isPlusDeeplink
import viewcontainer.ContainerContent
import viewcontainer.InsetsPaddingsCallback
import viewcontainer.ModalContainerKind
import modal.ModalContainer as ModalContent
import viewcontainer.ModalHolder
import viewcontainer.ModalKind
import viewcontainer.ModalViewCallback
import modal.ModalViewOptions
import opener.WebViewOpener
import viewcontainer.ShowOnLayoutListener
import viewcontainer.SimpleContainer
import viewcontainer.SimpleKind
import viewcontainer.SimpleViewCallback
import viewcontainer.StoriesListHolder
import viewcontainer.ViewEntry
import viewutils.DimensionUtils
import viewutils.UnitConverter
import webfactory.PlusHomeWebViewFactory
import webfactory.PlusServiceInfoViewFactory
import webfactory.PlusSmartWebViewFactory
import router.StoriesNavigator as WebStoriesRouter
import webviewsource.PlusSource

/**
 * Implements ViewContainerParams, so the presenter drives it through the open methods, and
 * ServiceInfoCallback, so content views can ask it to open service info.
 */
internal class PlusWebViewContainer(
    context: Context,
    private val displayMode: HomeViewComponent,
    private val homeViewFactory: PlusHomeWebViewFactory,
    private val storyViewFactory: StoryViewFactory,
    private val simpleViewFactory: SimpleWebViewFactory,
    private val smartViewFactory: PlusSmartWebViewFactory,
    internal val presenter: PlusViewContainerPresenter,
    private val serviceInfoViewFactory: PlusServiceInfoViewFactory,
    private val plusHomeEventEmitter: PlusHomeEventEmitterHolder,
    plusHomeEventFlowHolder: PlusHomeViewStateFlowHolder,
    plusPurchaseResultFlowHolder: PlusPurchaseResultFlowHolder,
    private val getSdkFlags: () -> PlusSdkFlags
) : FrameLayout(context), ViewContainerParams, ServiceInfoCallback {

    /**
     * The starting format follows displayMode. Each open call passes its requested format through
     * push, and null requests the default.
     */
    internal val openFormatHolder = OpenFormatHolder(
        when (displayMode) {
            is HomeViewComponent.Full -> WebViewOpenFormat.FULL
            is HomeViewComponent.Card -> WebViewOpenFormat.CARD
        }
    )

    /**
     * Both flows are created once from their holders when the container is constructed. They are
     * exposed to outside collectors.
     */
    val purchaseResult: Flow<PlusPurchaseResult> = plusPurchaseResultFlowHolder.create()
    /**
     * Declared as a var, so the property can be reassigned after construction.
     */
    override var homeEvent: Flow<HomeEvent> = plusHomeEventFlowHolder.create()

    /**
     * Tap counter shared by every view that reports service-info taps through clickServiceInfo. It
     * is reset to zero only when it reaches six.
     */
    private var counterRequest = 0
    /**
     * Message from the latest home or stories open. The stories list view receives it, and a
     * stories open overwrites it even with null.
     */
    private var actualMessage: String? = null

    /**
     * Alias for this layout, so addView and removeView below act on the container itself.
     */
    private val container = this
    /**
     * Stack of shown entries, with the topmost entry last. close, onBackPressed and
     * closeSimpleWebView walk it, and handleContainerHidden shrinks it. An entry is added here
     * directly only when its container was already laid out.
     */
    internal val containers = mutableListOf<ViewEntry>()

    /**
     * Source of the data for the service info screen. Home, simple and stories opens each
     * overwrite it, so the latest of them wins. It is cleared when the stack empties.
     */
    private var homeContainer: ServiceInfoProvider? = null
    /**
     * Only the home view is stored here. Pay-success callbacks from stories views are forwarded to
     * it, and they are dropped while it is null.
     */
    private var homeEventListener: ViewContainerHomeListener? = null

    init {
        // Inflates the container layout into this FrameLayout before any screen is opened.
        DimensionUtils.inflate(this, R.layout.plus_sdk_plus_home_container)
    }

    override fun openServiceInfo() {
        showServiceInfo()
    }

    /**
     * Скрывает последний открытый простой веб-вью.
     */
    override fun closeSimpleWebView() {
        // findLast picks the topmost simple entry. If no simple entry is on the stack, nothing
        // happens.
        val simpleView = containers.findLast { it.tag == "SIMPLE_WEB_VIEW_TAG" }
        if (simpleView != null) {
            // The content is set to null before the container is hidden. The entry itself stays in
            // containers until its hide callback removes it.
            simpleView.view.setContent(null)
            simpleView.view.hide()
        }
    }

    override fun openPlusHomeWebView(
        deeplink: String?,
        webStoriesRouter: WebStoriesRouter,
        from: String,
        message: String?,
        place: String?,
        forceBuyPlus: Boolean,
        paddings: WebViewPaddings,
        googleBillingConfig: GoogleBillingConfig
    ) {
        // An explicit message wins. Otherwise the "message" query parameter of the home URL is
        // used, and if both are missing the value stays null: the URI creator receives null, while
        // the presenter receives an empty string.
        val actualMessage = message ?: Uri.parse(homeViewFactory.url()).getQueryParameter("message")
        this.actualMessage = actualMessage
        // Тулбар в полноэкранном режиме не показывается
        val shouldShowToolbarInFullscreen = false
        // Dimension values are in pixels, and toInt truncates any fraction.
        val topPadding = resources.getDimension(R.dimen.plus_sdk_mu_4).toInt()
        // Home never requests a format, so it always opens in the holder's default format.
        val openFormat = openFormatHolder.push(null)

        // showContainer builds the container and runs this block synchronously. The container is
        // added to the layout only inside addContainer at the end of the block.
        showContainer(createLayoutParams(openFormat, topPadding, null)) { viewContainer ->
            val webViewPaddings = when (openFormat) {
                // In card format the card's own top offset is subtracted from the caller's top
                // padding. Because shouldShowToolbarInFullscreen is false, the full-screen branch
                // always passes the paddings through unchanged.
                WebViewOpenFormat.CARD -> computePaddings(paddings, topPadding)
                WebViewOpenFormat.FULL -> if (shouldShowToolbarInFullscreen) {
                    computePaddings(paddings, topPadding)
                } else {
                    paddings
                }
            }
            val factory = homeViewFactory
            val brandType = factory.brandTypeProvider.getBrandType()
            val homeUrl = factory.url()
            val urlOpener = UrlOpenHandler(factory.stringActionConverter, factory.actionRouter, factory.mainDispatcher)
            val theme = factory.themeFlow.value
            // Service-info taps reported by this view go to the shared six-tap counter in
            // clickServiceInfo.
            val clickHandler = ServiceInfoClickHandler(factory.clickCounterConfig, factory.resourcesProvider, ::clickServiceInfo)
            // The fifth and thirteenth arguments are passed as null. The paddings chosen above and
            // the billing config go into the start data.
            val startData = HomeWebViewUriCreator(
                homeUrl,
                deeplink,
                factory.appVersion,
                factory.serviceName,
                null,
                factory.isNightModeEnabled,
                factory.localeProvider,
                factory.metricaIdentifiers,
                factory.geoLocation,
                actualMessage,
                place,
                factory.isPaymentAvailable,
                null,
                from,
                webViewPaddings,
                googleBillingConfig
            )
            // The timeout comes from the factory's own flag supplier, not from the constructor's
            // getSdkFlags, and is widened to Long.
            val loadingTimeout = factory.getSdkFlags().readyMessageTimeoutMillis.toLong()
            val homePresenter = PlusHomeWebPresenter(
                factory.launchParams,
                factory.mainDispatcher,
                factory.ioDispatcher,
                factory.defaultDispatcher,
                webStoriesRouter,
                factory.messagesAdapter,
                factory.localSettingCallback,
                factory.changeSettingsInteractor,
                factory.homeActions,
                factory.plusFacade,
                factory.webViewDiagnostic,
                factory.webMessagesDiagnostic,
                factory.authDiagnostic,
                factory.webEventSender,
                factory.getSelectedCardId,
                factory.accountFlow,
                factory.authorizationInteractor,
                factory.benchmark,
                factory.purchaseController,
                factory.counterInteractor,
                factory.eventReporter,
                factory.purchaseReporter,
                factory.messageReceiver,
                factory.webViewBridge,
                startData,
                factory.payPlusSettings,
                factory.environment,
                factory.webViewStat,
                factory.paymentFlowStat,
                factory.payButtonDiagnostic,
                from,
                factory.purchaseResultEmitter,
                factory.stateSenderFactory,
                factory.actionRouter,
                factory.stringActionConverter,
                factory.openUriActionConverter,
                factory.openSmartActionConverter,
                factory.openNativeSharingActionConverter,
                factory.nativePaymentController,
                factory.inAppPaymentController,
                forceBuyPlus,
                loadingTimeout,
                actualMessage.orEmpty(),
                place.orEmpty(),
                factory.updateTargetNotifier,
                factory.updateTargetReporter,
                factory.resourcesProvider,
                factory.payButtonFacadeFactory,
                factory.homeConfigurationInteractor,
                factory.loggingRulesEvaluator,
                factory.webViewPolicy,
                factory.sslErrorHandler,
                factory.urlSecurityChecker
            )
            // The view closes itself through viewContainer::hide and opens service info through
            // this container. The open format is passed on so the view can match its container.
            val view = PlusHomeWebView(
                factory.context,
                homePresenter,
                factory.activityLifecycle,
                factory.imageLoader,
                viewContainer::hide,
                factory.tokenSupplier,
                factory.getSelectedCardId,
                ::showServiceInfo,
                null,
                openFormat,
                theme,
                urlOpener,
                factory.resourcesProvider,
                null,
                clickHandler,
                factory.sslErrorHandler,
                brandType,
                shouldShowToolbarInFullscreen
            )
            // The home view becomes both the service-info source and the listener for pay-success
            // events.
            homeContainer = view
            homeEventListener = view
            addContainer(view, viewContainer, "HOME_WEB_VIEW_TAG")
        }
    }

    override fun openStandalone(url: String?, message: String?) {
        // Opening is delegated to the presenter with "standalone" as the source. The URL is passed
        // as the last argument, with no screen.
        presenter.openPlusHomeWebView("standalone", message, null, url)
    }

    override fun openDeeplink(
        url: String,
        message: String?
    ) {
        val deeplinkType = Uri.parse(url).toDeeplinkType()

        // A URL with no recognised deeplink type, or one that is not a Plus deeplink, opens the
        // home with no screen or URL; the message is still passed on.
        if (deeplinkType == null || !url.isPlusDeeplink()) {
            presenter.openPlusHomeWebView("deeplink", message, null, null)
            return
        }

        // HOME_FORCE_BUY_PLUS maps to the same HOME type as HOME. Any type not listed here maps to
        // null and ends up opened as a plain URL.
        val webViewType = when (deeplinkType) {
            DeeplinkWebViewType.STORY -> WebViewType.STORIES
            DeeplinkWebViewType.HOME -> WebViewType.HOME
            DeeplinkWebViewType.SMART -> WebViewType.SMART
            DeeplinkWebViewType.SIMPLE -> WebViewType.SIMPLE
            DeeplinkWebViewType.HOME_FORCE_BUY_PLUS -> WebViewType.HOME
            else -> null
        }

        // The resolver is consulted only when a web view type exists, and a null answer from it is
        // treated as a plain URL.
        val result = if (webViewType == null) {
            PlusSource.Result.Url(url)
        } else {
            presenter.sourceResolver.resolve(url, webViewType) ?: PlusSource.Result.Url(url)
        }

        // A URL result opens the original URL with its deeplink type. A Handled result opens the
        // home on the screen that toScreen derives from it, and any other result opens nothing.
        if (result is PlusSource.Result.Url) {
            presenter.openWebView(url, deeplinkType, "deeplink", message)
        } else if (result is PlusSource.Result.Handled) {
            presenter.openPlusHomeWebView("deeplink", message, presenter.sourceResolver.toScreen(result), null)
        }
    }

    override fun openWebStoriesList(
        urls: List<OutMessage.OpenStoriesList.StoryUrl>,
        token: String?,
        from: String,
        googleBillingConfig: GoogleBillingConfig
    ) {
        // The stories list always uses a default ModalKind and pushes no format, which is why
        // handleContainerHidden skips the pop for its tag.
        showContainer(ModalKind()) { viewContainer ->
            val storiesContainer = storyViewFactory.newStoriesListView(
                urls,
                token,
                StoriesListHolder(this),
                viewContainer::hide,
                ::clickServiceInfo,
                ::showServiceInfo,
                from,
                ::onNativePaySuccess,
                ::onHostPaySuccess,
                actualMessage,
                googleBillingConfig
            )
            addContainer(storiesContainer, viewContainer, "STORIES_WEB_VIEW_TAG")
        }
    }


    override fun openSmartWebView(
        url: String?,
        deeplink: String?,
        from: String,
        message: String?,
        webStoriesRouter: WebStoriesRouter,
        requestedFormat: WebViewOpenFormat?,
        screenId: String?,
        place: String?,
        paddings: WebViewPaddings,
        toolbarOptions: ToolbarOptions,
        modalViewOptions: ModalViewOptions,
        googleBillingConfig: GoogleBillingConfig
    ) {
        // The pushed format decides both the container kind and whether the top padding is
        // reduced.
        val format = openFormatHolder.push(requestedFormat)
        val topPadding = resources.getDimension(
            R.dimen.plus_sdk_mu_4
        ).toInt()

        showContainer(createLayoutParams(format, topPadding, modalViewOptions)) { viewContainer ->
            val factory = smartViewFactory
            // A null URL becomes an empty string for both the start data and the presenter.
            val smartUrl = url ?: ""
            val containerPaddings = when (format) {
                WebViewOpenFormat.CARD -> computePaddings(paddings, topPadding)
                WebViewOpenFormat.FULL -> paddings
            }
            val analyticsSource = AnalyticsSource(factory.analyticsParams, from)
            val clickHandler = ServiceInfoClickHandler(factory.clickCounterConfig, factory.resourcesProvider, ::clickServiceInfo)
            val startData = factory.startDataFactory.create(
                smartUrl,
                deeplink,
                factory.serviceName,
                factory.serviceVersion,
                factory.appVersion,
                factory.isNightModeEnabled,
                factory.geoLocation,
                factory.metricaIdentifiers,
                factory.localeProvider,
                message,
                place,
                factory.optionalParams,
                factory.isPaymentAvailable,
                factory.sdkVersion,
                factory.sdkFlagsJson,
                containerPaddings,
                googleBillingConfig
            )
            val webMessageHandler = WebMessageHandler(factory.messageReceiver, factory.messagesAdapter)
            // The screen id defaults to "smart" when none is given.
            val smartScreenId = screenId ?: "smart"
            // Unlike the home timeout, this value is passed on without conversion.
            val loadingTimeout = factory.getSdkFlags().loadingTimeout
            val smartPresenter = PlusSmartWebPresenter(
                factory.deviceInfo,
                smartUrl,
                factory.authorizationInteractor,
                factory.benchmarkTracker,
                factory.mainDispatcher,
                factory.ioDispatcher,
                factory.messagesAdapter,
                factory.plusSettingsRepository,
                factory.changeSettingsInteractor,
                factory.webConfig,
                factory.storiesNavigator,
                startData,
                factory.stringUrlMapper,
                factory.openUrlMapper,
                factory.openSmartMapper,
                factory.openNativeSharingMapper,
                factory.experimentsProvider,
                analyticsSource,
                factory.messageReceiver,
                webStoriesRouter,
                factory.counterReporter,
                factory.counterStorage,
                factory.metricsReporter,
                factory.diagnosticsLogger,
                webMessageHandler,
                smartScreenId,
                factory.paymentFlags,
                factory.diagnosticsReporter,
                from,
                loadingTimeout,
                factory.loggingRulesEvaluator,
                factory.accountFlow,
                factory.webCacheCleaner,
                factory.webViewSourceProvider
            )
            // The view can route back presses through this container's onBackPressed and close
            // itself through viewContainer::hide.
            val content = PlusSmartWebView(
                factory.context,
                ::onBackPressed,
                viewContainer::hide,
                smartPresenter,
                factory.activityLifecycle,
                factory.imageLoader,
                ::showServiceInfo,
                factory.getLanguage,
                SmartFactoryCallback(factory, 15),
                factory.webCacheProvider,
                format,
                factory.resourcesProvider,
                toolbarOptions,
                factory.displaySettings,
                clickHandler,
                factory.sslErrorHandler
            )

            // The smart view does not replace homeContainer, so service info opened from it uses
            // the data of the previous source.
            addContainer(content, viewContainer, "SMART_WEB_VIEW_TAG")
        }
    }

    override fun openSimpleWebView(
        uriString: String,
        needAuthorization: Boolean,
        from: String,
        toolbarOptions: ToolbarOptions?,
        format: WebViewOpenFormat?,
        googleBillingConfig: GoogleBillingConfig
    ) {
        // The top padding here uses plus_sdk_mu_2 rather than plus_sdk_mu_4. createLayoutParams
        // applies it only in card format.
        val layoutFormat = openFormatHolder.push(format)
        showContainer(
            createLayoutParams(layoutFormat, resources.getDimension(R.dimen.plus_sdk_mu_2).toInt(), null)
        ) { viewContainer ->
            val content = simpleViewFactory.newSimpleView(
                uriString,
                needAuthorization,
                from,
                ::onBackPressed,
                viewContainer::hide,
                ::clickServiceInfo,
                ::showServiceInfo,
                toolbarOptions ?: ToolbarOptions(),
                layoutFormat,
                googleBillingConfig
            )
            // The simple view becomes the service-info source but not the pay-event listener.
            homeContainer = content
            addContainer(content, viewContainer, "SIMPLE_WEB_VIEW_TAG")
        }
    }

    override fun openWebStoriesView(
        url: String?,
        data: String?,
        token: String?,
        deeplink: String?,
        from: String,
        storyId: String?,
        message: String?,
        place: String?,
        paddings: WebViewPaddings,
        googleBillingConfig: GoogleBillingConfig
    ) {
        // The message is stored before the container is built, so a stories list opened later
        // receives this message.
        this.actualMessage = message

        // Like the stories list, this uses a default ModalKind and pushes no format.
        showContainer(ModalKind()) { viewContainer ->
            val content = storyViewFactory.createWebStoriesView(
                url,
                data,
                token,
                deeplink,
                ModalHolder(this),
                viewContainer::hide,
                ::clickServiceInfo,
                ::showServiceInfo,
                from,
                ::onNativePaySuccess,
                ::onHostPaySuccess,
                message,
                storyId = storyId,
                extraOptions = place,
                paddings = paddings,
                googleBillingConfig = googleBillingConfig
            )
            // The stories view becomes the service-info source. The same stories tag as the list
            // is used, so hiding either one skips the format pop.
            homeContainer = content
            addContainer(content, viewContainer, "STORIES_WEB_VIEW_TAG")
        }
    }

    // The presenter's calls, handed to the container's own open methods with the insets it was given.
    override fun openHomeWebView(
        getMessage: String?, deeplink: String?, forceBuyPlus: Boolean, from: String?, place: String?,
        state: PlusHomeState, googleBillingParameters: GoogleBillingConfig, webViewOpener: WebViewOpener
    ) = openPlusHomeWebView(deeplink, presenter, from.orEmpty(), getMessage, place, forceBuyPlus, presenter.paddings, googleBillingParameters)

    /**
     * The presenter acts as the stories router, and its stored paddings are used. A null toolbar
     * options value becomes the default ToolbarOptions.
     */
    override fun openSmartWebView(
        url: String?, from: String, format: WebViewOpenFormat?, screenId: String?, state: PlusHomeState,
        googleBillingParameters: GoogleBillingConfig, deeplink: String?, getMessage: String?, place: String?,
        webViewOpener: WebViewOpener, options: ToolbarOptions?, modalViewOptions: ModalViewOptions
    ) = openSmartWebView(
        url, deeplink, from, getMessage, presenter, format, screenId, place, presenter.paddings,
        options ?: ToolbarOptions(), modalViewOptions, googleBillingParameters
    )

    /**
     * Passes the arguments through unchanged.
     */
    override fun openStoriesList(
        urls: List<OutMessage.OpenStoriesList.StoryUrl>, token: String?, from: String, googleBillingParameters: GoogleBillingConfig
    ) = openWebStoriesList(urls, token, from, googleBillingParameters)

    /**
     * Arguments are reordered so that deeplink comes before from, and the presenter's stored
     * paddings are added.
     */
    override fun openStoriesView(
        url: String?, data: String?, token: String?, from: String, storyId: String?, getMessage: String?, place: String?,
        deeplink: String?, state: PlusHomeState, googleBillingParameters: GoogleBillingConfig
    ) = openWebStoriesView(url, data, token, deeplink, from, storyId, getMessage, place, presenter.paddings, googleBillingParameters)

    /** Hides every open view, top first; the last one hidden tells the host that the home closed. */
    override fun close() = containers.reversed().forEach { it.view.hide() }

    /**
     * The presenter is attached and resumed before any paddings are computed, so updatePaddings
     * reaches an attached presenter.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.attachView(this)
        presenter.onResume()

        // If layout is already done, insets are handled now. Otherwise a layout-change listener is
        // registered and the work waits for the next layout pass.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            // When the container is larger than the window minus its system bars, top and bottom
            // insets are applied through InsetsPaddingsCallback. Otherwise the presenter gets
            // empty paddings.
            if (hasInsetsOverflow()) {
                applyInsets(this, InsetsPaddingsCallback(this), false) {
                    top()
                    bottom()
                }
            } else {
                presenter.updatePaddings(WebViewPaddings.EMPTY)
            }
        } else {
            addOnLayoutChangeListener(PlusWebViewContainerLayoutListener(this))
        }
    }

    /**
     * Undoes the attach steps in the same order: the view is detached first, then the presenter is
     * paused.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.detachView()
        presenter.onPause()
    }

    /**
     * A ModalKind becomes a ModalContentViewContainer with the kind's top padding, options,
     * callback and a settle animation duration taken from the constructor's flag supplier. A
     * SimpleKind becomes a SimpleContainer with the kind's slide-animation setting.
     */
    fun showContainer(kind: ModalContainerKind, onCreated: (ModalContent) -> Unit) {
        val view = when (kind) {
            is ModalKind -> {
                ModalContentViewContainer(context).also {
                    it.setModalViewPaddingTop(kind.paddingTop)
                    it.setModalViewCallback(ModalViewCallback(this, it))
                    it.setModalViewOptions(kind.options)
                    it.setSettleAnimationDuration(getSdkFlags().animationDurationMillis.toInt())
                }
            }

            is SimpleKind -> {
                SimpleContainer(context).also {
                    it.setSimpleViewCallback(SimpleViewCallback(it, this))
                    it.setIsSlideAnimationEnabled(kind.isSlideAnimationEnabled)
                }
            }
        }

        // Each container gets a fresh view id. handleContainerHidden relies on this id to find the
        // matching entries in containers.
        view.id = View.generateViewId()
        onCreated(view)
    }

    /**
     * Offers the back press to each container from the top down and stops at the first one that
     * returns true. It returns false when none handles the press, including when the stack is
     * empty.
     */
    fun onBackPressed(): Boolean {
        var hasNext = false
        for (i in containers.indices.reversed()) {
            val hasNextView = containers[i].view.onBackPressed()
            if (hasNextView) {
                hasNext = hasNextView
                break
            }
        }
        return hasNext
    }

    fun showServiceInfo() {
        // The service info is read before the new container exists, and it is null when no home,
        // simple or stories view has been opened.
        val serviceInfo = homeContainer?.getServiceInfo()
        // Service info always opens as a modal with the mu_4 top padding and pushes no format.
        showContainer(
            ModalKind(paddingTop = resources.getDimension(R.dimen.plus_sdk_mu_4).toInt())
        ) { viewContainer ->
            val factory = serviceInfoViewFactory
            val serviceInfoPresenter = PlusServiceInfoPresenter(
                factory.accountFlow,
                factory.metricaIdentifiers,
                serviceInfo,
                factory.mainDispatcher,
                factory.ioDispatcher,
                factory.logsFileManager
            )
            val view = PlusServiceInfoView(factory.context, serviceInfoPresenter)
            addContainer(view, viewContainer, "SERVICE_TAG")
        }
    }

    /**
     * For example, CARD gives ModalKind(options, paddingTop). FULL in Card display mode gives
     * ModalKind(options, 0), and FULL in Full display mode gives a default SimpleKind, where the
     * options and padding are not used.
     */
    fun createLayoutParams(
        format: WebViewOpenFormat,
        paddingTop: Int,
        options: ModalViewOptions?
    ): ModalContainerKind {
        return when (format) {
            WebViewOpenFormat.CARD -> ModalKind(options, paddingTop)

            WebViewOpenFormat.FULL -> {
                when (displayMode) {
                    is HomeViewComponent.Card -> ModalKind(options, 0)

                    is HomeViewComponent.Full -> SimpleKind()
                }
            }
        }
    }

    fun isStackEmpty(): Boolean {
        return containers.isEmpty()
    }

    internal fun handleContainerHidden(viewContainer: ModalContent) {
        // A container that is not a View is ignored. Such a container could not have been added to
        // the layout anyway.
        val containerView = viewContainer as? View ?: return
        // Pops one format per hidden container that pushed one, so this list shrinks as the
        // container stack does. Stories and service info containers push no format.
        val hiddenTags = containers.filter { (it.view as? View)?.id == containerView.id }.map { it.tag }
        // If the container was hidden before it was ever recorded, hiddenTags is empty, so none()
        // returns true and a format is still popped.
        if (hiddenTags.none { it == "STORIES_WEB_VIEW_TAG" || it == "SERVICE_TAG" }) {
            openFormatHolder.formats.removeLastOrNull()
        }
        // Entries are matched by the id that showContainer assigned.
        containers.removeAll { (it.view as? View)?.id == containerView.id }
        container.removeView(containerView)
        // Once the last container is gone, the host is told that the home closed, and both view
        // references are released.
        if (isStackEmpty()) {
            plusHomeEventEmitter.emit(HomeEvent.Closed)
            homeContainer = null
            homeEventListener = null
        }
    }

    // Закрытие разрешено, если под верхним контейнером открыт полноэкранный
    internal fun isPreviousFullscreen(checkPrevious: Boolean): Boolean {
        // For example, formats [CARD, FULL, CARD] check index 1, which is FULL, so the result is
        // true. With a single format the index is -1, so getOrNull returns null and the result is
        // false. When checkPrevious is false or the stack is empty, the result is always true.
        if (checkPrevious && !isStackEmpty()) {
            val formats = openFormatHolder.formats
            if (formats.getOrNull(formats.lastIndex - 1) != WebViewOpenFormat.FULL) {
                return false
            }
        }
        return true
    }

    // Контейнер не помещается в окно за вычетом системных панелей
    internal fun hasInsetsOverflow(): Boolean {
        // Without root window insets the container never counts as overflowing.
        val windowInsets = ViewCompat.getRootWindowInsets(this) ?: return false
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        // For example, a root 2000 px tall with system bars of 80 px at the top and 120 px at the
        // bottom leaves 1800 px. A container 1900 px tall therefore overflows.
        return height > rootView.height - insets.top - insets.bottom ||
            width > rootView.width - insets.left - insets.right
    }

    internal fun addContainer(content: ContainerContent, viewContainer: ModalContent, tag: String) {
        // A container that is not a View is silently skipped, so its content is never shown.
        if (viewContainer is View) {
            container.addView(viewContainer)
            // The content is set after the container joins the layout. It is shown at once only if
            // the container is already laid out; otherwise ShowOnLayoutListener receives the tag.
            viewContainer.setContent(content)
            if (ViewCompat.isLaidOut(viewContainer) && !viewContainer.isLayoutRequested) {
                viewContainer.show()
                containers.add(ViewEntry(viewContainer, tag))
            } else {
                viewContainer.addOnLayoutChangeListener(ShowOnLayoutListener(viewContainer, this, tag))
            }
        }
    }

    internal fun computePaddings(paddings: WebViewPaddings, topPadding: Int): WebViewPaddings {
        // The pixel offset is converted to the units pxToDp returns before it is subtracted. For
        // example, a top of 24 with an offset of 16 gives 8, and a top of 10 gives 0 after the
        // clamp.
        val top = paddings.top - UnitConverter.pxToDp(context, topPadding)
        return WebViewPaddings(
            left = paddings.left,
            right = paddings.right,
            top = if (top < 0) 0 else top,
            bottom = paddings.bottom
        )
    }

    // Сервисная информация открывается на шестое нажатие
    private fun clickServiceInfo() {
        // Taps from different views add to the same count, so the sixth tap overall opens service
        // info.
        counterRequest++
        if (counterRequest == 6) {
            counterRequest = 0
            showServiceInfo()
        }
    }

    private fun onNativePaySuccess() {
        // Forwards the event only when a home view is registered; otherwise it is a no-op.
        homeEventListener?.onNativePaySuccess()
    }

    private fun onHostPaySuccess() {
        // Same forwarding as above, for payments completed by the host.
        homeEventListener?.onHostPaySuccess()
    }
}
