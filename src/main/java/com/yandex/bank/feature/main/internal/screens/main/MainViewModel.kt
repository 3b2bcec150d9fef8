/*
 * Drives the bank main screen by loading products, registration, support status, prizes and offers
 * into one MainState, then choosing a startup navigation target. loadData runs these loads as
 * children of a single job. Once products and offers are stored, it requests card statuses and
 * calls processStartupNavigation. The cards-entry-point flow collected in init can make the same
 * call, and isStartupHandled stops either path from opening a second target. Click handlers pass
 * actions to the deeplink resolver and report analytics events, and trackVisibleOfferBanners keeps
 * offerListReporter.shownOffers matched to the offer banners on screen.
 */
package com.yandex.bank.feature.main.internal.screens.main

import android.net.Uri
import android.view.View
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cardstatus.CardStatus
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.ext.collectIn
import com.yandex.bank.core.utils.ext.view.isRectVisible
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.banners.api.PromoBannerEntity
import com.yandex.bank.feature.main.api.MainScreenParams
import com.yandex.bank.feature.main.internal.domain.BankCardClickInteractor
import com.yandex.bank.feature.main.internal.domain.GetMainScreenDataInteractor
import com.yandex.bank.feature.main.internal.domain.RecommendOffersInteractor
import com.yandex.bank.feature.main.internal.domain.UserCardsEntryPointInteractor
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import errorreporting.ErrorReporter
import imagestyle.ImageStyle
import bannerinteractors.HandleNotificationClickInteractor
import interactors.PrizesInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import layouts.HiddenLayout
import layouts.LayoutEventEntity
import layouts.NotificationEntity
import listitems.PayloadItem
import loading.LoadingState
import logging.Logger
import products.ProductScreenItemsResult as MainScreenDataEntity
import mainentities.SupportButtonState
import entrypoint.CardsEntryPointState as UserCardsEntryPointStatus
import mainscreen.DefaultAgreementIdProvider as AgreementIdProvider
import storage.CommonStorage
import mainscreen.DashboardScreenProvider
import mainscreen.MainQrScreenProvider
import mainscreen.MainScreenDeeplinkResolver
import mainscreen.MainScreenFullScreenProvider
import mainscreen.MainScreenPrizeTooltipProvider
import mainscreen.MainScreenPushInitializer
import mainscreen.MainScreenRemoteConfig
import mainscreen.MainScreenScenarioInfoProvider
import mainscreen.UserRegistrationProvider as MainScreenUserInfoProvider
import mainscreen.SupportChatProvider as MainSupportStatusProvider
import mainscreen.ProfileScreenProvider
import mainscreen.UidProvider
import mainstate.MainState
import mainstate.MainViewState
import mainstate.OfferListReporter
import mainstate.OfferPayload
import mainstate.OpenDeeplink
import mainstate.OpenNotificationAction
import mainstate.ShowErrorToast
import mainstate.StartupEffect
import navigation.Router
import passport.BankPassportDataProvider
import mainscreen.MainScreens
import transactionsview.TransactionsViewFeature
import ui.BaseListItem
import images.ImageModel
import com.yandex.bank.core.mvp.SideEffect

/**
 * Created through MainViewModelFactory with MainScreenParams assisted. remoteConfig and
 * mainScreenRemoteConfig share a type: the first supplies support and startup-deeplink values, the
 * second supplies div-prize settings.
 */
internal class MainViewModel @AssistedInject constructor(
    private val handleNotificationClickInteractor: HandleNotificationClickInteractor,
    val transactionsViewFeature: TransactionsViewFeature,
    private val dashboardScreenProvider: DashboardScreenProvider,
    val profileScreenProvider: ProfileScreenProvider,
    val router: Router,
    viewStateMapper: MainViewStateMapper,
    private val bankPassportDataProvider: BankPassportDataProvider,
    private val mainQrScreenProvider: MainQrScreenProvider,
    val mainScreenDeeplinkResolver: MainScreenDeeplinkResolver,
    private val mainScreenScenarioInfoProvider: MainScreenScenarioInfoProvider,
    private val mainScreenDataInteractor: GetMainScreenDataInteractor,
    private val mainScreenFullScreenProvider: MainScreenFullScreenProvider,
    val reporter: AppAnalyticsReporter,
    val commonStorage: CommonStorage,
    private val uidProvider: UidProvider,
    private val mainSupportStatusProvider: MainSupportStatusProvider,
    private val mainScreenPushInitializer: MainScreenPushInitializer,
    private val prizesInteractor: PrizesInteractor,
    private val mainScreenPrizeTooltipProvider: MainScreenPrizeTooltipProvider,
    private val mainScreenUserInfoProvider: MainScreenUserInfoProvider,
    private val remoteConfig: MainScreenRemoteConfig,
    private val mainScreens: MainScreens,
    private val recommendOffersInteractor: RecommendOffersInteractor,
    private val agreementIdProvider: AgreementIdProvider,
    private val mainScreenRemoteConfig: MainScreenRemoteConfig,
    val offerListReporter: OfferListReporter,
    private val userCardsEntryPointInteractor: UserCardsEntryPointInteractor,
    @Assisted private val params: MainScreenParams,
    val bankCardClickInteractor: BankCardClickInteractor,
) : BaseViewModel<MainViewState, MainState>(
    {
        // Every loaded field starts as Loading, so the guard in the entry-point collector cannot
        // fire before loadData has stored products and registration. debugMode and support
        // enablement are read only once, here.
        MainState(
            products = LoadingState.Loading(),
            userIsRegistered = LoadingState.Loading(),
            prizes = null,
            avatarImageModel = null,
            debugMode = mainScreenScenarioInfoProvider.isDebugMode(),
            hiddenLayouts = emptySet(),
            statuses = LinkedHashMap(),
            supportStatus = SupportButtonState(
                remoteConfig.isSupportEnabled(),
                Text.Resource(ru.yandex.mobile.gasstations.R.string.bank_sdk_dashboard_action_contact_support_title)
            ),
            isFullScreenBannerShown = false,
            offers = LoadingState.Loading(),
            isStartupHandled = false,
            userCardsEntryPointStatus = UserCardsEntryPointStatus.Loading,
        )
    },
    viewStateMapper,
) {

    // Holds the running loadData coroutine so that a new call cancels the previous one, together
    // with the children it launched.
    private var loadDataJob: Job? = null

    init {
        // Reported once per view model instance; onScreenClosed reports the matching close event.
        reporter.eventReporter.reportEvent("products_screen.open")

        // The avatar is fetched only in debug mode, and since debugMode is read at construction
        // this branch is decided once.
        if (state.debugMode) {
            viewModelScope.launch {
                // A null uid and a failed passport lookup both give a null avatarUrl, so the model
                // stays null and avatarImageModel is set to null.
                val avatarUrl = uidProvider.getUid()?.let { uid ->
                    bankPassportDataProvider.getPassportData(uid).getOrNull()?.avatarUrl
                }

                val model = avatarUrl?.let {
                    ImageModel.Url(it, style = ImageStyle.Round)
                }

                // The state update is switched to the main dispatcher once both lookups have
                // finished.
                withContext(Dispatchers.Main) {
                    setState(state.copy(avatarImageModel = model))
                }
            }
        }

        // Each emitted status is stored first. Navigation is tried only when the status is Success
        // and products and registration have both left Loading, so whichever of this flow or
        // loadData finishes last triggers it.
        userCardsEntryPointInteractor.cardsEntryPointFlow.collectIn(viewModelScope) { status ->
            setState(state.copy(userCardsEntryPointStatus = status))
            if (status is UserCardsEntryPointStatus.Success &&
                state.products !is LoadingState.Loading &&
                state.userIsRegistered !is LoadingState.Loading
            ) {
                processStartupNavigation()
            }
        }
    }

    // Returns without touching state when div prizes are disabled or there is no default agreement
    // id, so prizes keeps its previous value, initially null.
    private suspend fun loadDivPrizes() {
        if (!mainScreenRemoteConfig.isDivPrizesEnabled()) {
            return
        }

        val agreementId = agreementIdProvider.getDefaultAgreementId() ?: return

        val widgetsColor = mainScreenRemoteConfig.prizesWidgetsColor()
        val prizesEntity = prizesInteractor.loadPrizes(agreementId, widgetsColor)

        setState(state.copy(prizes = prizesEntity))
    }

    // Returns the new products state without storing it, and loadData writes it. On success it may
    // also open a full-screen banner or emit the startup effect.
    private suspend fun loadProducts(): LoadingState<MainScreenDataEntity> {
        val result = mainScreenDataInteractor.getMainScreenData()

        result.onSuccess { resultEntity ->
            val fullscreenBanner = resultEntity.fullScreens?.firstOrNull()

            // Only the first full-screen entry is considered. It is opened only when the provider
            // is enabled and its action is non-null. If the resolver returns true, the banner is
            // marked shown and its event is marked read in a separate coroutine. Example: enabled,
            // non-null action, resolve returns false, so an error is logged and the value is
            // false.
            val fullScreenOpenSuccess =
                if (mainScreenFullScreenProvider.isEnabled() && fullscreenBanner?.action != null) {
                    if (mainScreenDeeplinkResolver.resolve(fullscreenBanner.action)) {
                        mainScreenFullScreenProvider.markShown()
                        viewModelScope.launch {
                            handleNotificationClickInteractor.markEventAsRead(fullscreenBanner.id, this@MainViewModel)
                        }
                        true
                    } else {
                        Logger.error("Unable to open fullscreen banner")
                        false
                    }
                } else {
                    false
                }

            // StartupEffect is emitted only when no full-screen banner opened and storage allows
            // it, so the two never appear together.
            if (!fullScreenOpenSuccess && commonStorage.shouldShowStartupEffect()) {
                emitSideEffect(StartupEffect)
            }

            setState(state.copy(isFullScreenBannerShown = fullScreenOpenSuccess))
        }

        result.exceptionOrNull()?.let {
            ErrorReporter.reportError(it)
        }

        // On success it reports OK, then reports prizes flattened across all products, skipping
        // null prize lists and null entries.
        return if (result.isSuccess) {
            val resultEntity = result.getOrThrow()
            reporter.reportProductsScreenLoaded(AppAnalyticsReporter.ProductsScreenLoadedResult.OK, null)
            prizesInteractor.reportPrizesLoaded(
                AppAnalyticsReporter.PrizesLoadedFrom.MAIN_SCREEN,
                resultEntity.products.flatMap { it.prizes ?: emptyList() }.filterNotNull()
            )
            LoadingState.Data(resultEntity, false)
        } else {
            // A Result that is not a success is a failure, so exceptionOrNull returns the error
            // here.
            val error = result.exceptionOrNull()!!
            reporter.reportProductsScreenLoaded(
                AppAnalyticsReporter.ProductsScreenLoadedResult.ERROR,
                error.message
            )
            // A refresh that fails after earlier data keeps that data and shows a toast instead.
            // Only a failure with no previous data yields Error. Example: the first load succeeds
            // and the second fails, giving Data(old, false) plus ShowErrorToast.
            val currentProducts = state.products.dataOrNull()

            if (currentProducts != null) {
                emitSideEffect(
                    ShowErrorToast(
                        Text.Resource(ru.yandex.mobile.gasstations.R.string.bank_sdk_common_default_error)
                    )
                )
                LoadingState.Data(currentProducts, false)
            } else {
                LoadingState.Error(error)
            }
        }
    }

    private suspend fun loadUserIsRegistered() {
        // Marks registration as loading before the request. Unlike products, a failure replaces
        // any earlier value with Error.
        setState(state.copy(userIsRegistered = state.userIsRegistered.toLoading()))
        val userRegisteredResult = mainScreenUserInfoProvider.isUserRegistered()
        val error = userRegisteredResult.exceptionOrNull()
        if (error != null) {
            setState(state.copy(userIsRegistered = LoadingState.Error(error)))
        } else {
            val isRegistered = userRegisteredResult.getOrThrow()
            setState(state.copy(userIsRegistered = LoadingState.Data(isRegistered, false)))
        }
    }

    // Opens at most one startup target: an unhandled notification, the deeplink from params or a pending deeplink.
    private fun processStartupNavigation() {
        // Once a target has been opened, later calls from either loadData or the entry-point flow
        // do nothing.
        if (state.isStartupHandled) {
            return
        }

        // A notification is available only when the entry point has loaded successfully. While it
        // is still loading this is null and the lower-priority targets can win.
        val handleNotification =
            (state.userCardsEntryPointStatus as? UserCardsEntryPointStatus.Success)?.entryPoint?.notification

        // A notification id already recorded in commonStorage is skipped, so the same notification
        // opens only once while that storage keeps it.
        val notificationToReport = if (handleNotification != null
            && !commonStorage.isNotificationHandled(handleNotification.id)
        ) {
            handleNotification
        } else {
            null
        }

        when {
            // Priority order: unhandled notification first, then the deeplink from params, then
            // the pending deeplink. The notification is marked handled before its action is
            // emitted.
            notificationToReport != null -> {
                commonStorage.markNotificationHandled(notificationToReport.id)
                emitSideEffect(OpenNotificationAction(notificationToReport.action))
            }

            params.deeplink.isNotBlank() -> {
                emitSideEffect(OpenDeeplink(params.deeplink))
            }

            // The pending flag is cleared, and the link opened comes from
            // remoteConfig.startupDeeplink rather than from storage.
            commonStorage.hasPendingDeeplink() -> {
                commonStorage.clearPendingDeeplink()
                emitSideEffect(OpenDeeplink(remoteConfig.startupDeeplink()))
            }

            else -> {
                // With nothing to open, isStartupHandled stays false so a later call can still
                // open a target.
                return
            }
        }

        setState(state.copy(isStartupHandled = true))
    }

    // isEnabled keeps the value set from remote config at construction. Availability, description
    // text and icon come from the provider on every call.
    private suspend fun updateSupportStatus() {
        val supportStatus = mainSupportStatusProvider.provideSupportStatus()
        setState(
            state.copy(
                supportStatus = SupportButtonState(
                    isEnabled = state.supportStatus.isEnabled,
                    isAvailable = supportStatus.isUnreadMessagesExists,
                    descptionText = supportStatus.textDescription,
                    icon = supportStatus.icon,
                )
            )
        )
    }

    fun onScreenClosed() {
        reporter.eventReporter.reportEvent("products_screen.close")
    }

    // Compares the offer items now visible against offerListReporter.shownOffers. Offers that have
    // left the screen get a hidden report, and newly visible ones get a shown event with a start
    // timestamp.
    fun trackVisibleOfferBanners(
        recyclerView: RecyclerView?,
        items: List<BaseListItem>?
    ) {
        if (recyclerView == null || items == null) {
            return
        }

        // Layout managers other than LinearLayoutManager are ignored, because the visible-range
        // lookups below need it.
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return

        var startItemPosition = layoutManager.findFirstVisibleItemPosition()
        val endItemPosition = layoutManager.findLastVisibleItemPosition()

        // NO_POSITION means nothing is laid out, so tracking is skipped and existing shownOffers
        // entries are left untouched.
        if (startItemPosition == RecyclerView.NO_POSITION) {
            return
        }

        val visibleItems = mutableMapOf<String, OfferPayload>()

        while (startItemPosition <= endItemPosition) {
            val view = layoutManager.findViewByPosition(startItemPosition)

            // A position counts only if its view is visible within the RecyclerView's parent and
            // the index exists in items. Example: with 5 items, position 5 is skipped. Only
            // PayloadItems carrying an OfferPayload are collected, keyed by offerId.
            if (view.isRectVisible(recyclerView.parent as? View) && items.size - 1 >= startItemPosition) {
                (items[startItemPosition] as? PayloadItem)
                    ?.payload
                    ?.let { it as? OfferPayload }
                    ?.let { visibleItems[it.offerId] = it }
            }

            startItemPosition++
        }

        // Entries are removed through the iterator so the map can be changed while it is being
        // walked. Each offer no longer visible is reported hidden once and then dropped.
        offerListReporter.shownOffers
            .iterator()
            .also { iterator ->
                while (iterator.hasNext()) {
                    val offerId = iterator.next().key

                    if (!visibleItems.containsKey(offerId)) {
                        offerListReporter.reportHidden(offerId)
                        iterator.remove()
                    }
                }
            }

        // Offers already present in shownOffers are not reported again, so scrolling that keeps a
        // banner visible sends no duplicate events.
        visibleItems.forEach { (offerId, offer) ->
            if (!offerListReporter.shownOffers.containsKey(offerId)) {
                offerListReporter.shownOffers[offerId] = OfferListReporter.ShownOffer(
                    offerId = offer.offerId,
                    requestId = offer.requestId,
                    showStartTimestamp = System.currentTimeMillis()
                )

                val eventParams = mutableMapOf<String, Any>(
                    "offer_id" to offer.offerId,
                )
                // request_id is added only when present, because the map holds non-null values.
                offer.requestId?.let { eventParams["request_id"] = it }
                offerListReporter.reporter.eventReporter.reportEvent(
                    "offers_list.banner_shown",
                    eventParams
                )
            }
        }
    }

    // Restarts the whole load. Any previous run is cancelled first, so its pending results never
    // reach state.
    fun loadData() {
        loadDataJob?.cancel()
        loadDataJob = viewModelScope.launch {
            // These three children update state themselves, and nothing below waits for them.
            launch {
                loadUserIsRegistered()
            }

            launch {
                updateSupportStatus()
            }

            launch {
                loadDivPrizes()
            }

            reporter.eventReporter.reportEvent("products_screen.initiated")

            // Products are marked loading before the fetch, through toLoading on the current
            // products state.
            setState(state.copy(products = state.products.toLoading()))

            // Products and offers are fetched concurrently, then written together in one setState
            // after both finish.
            val productLoader = async {
                loadProducts()
            }

            val offersLoader = async {
                // The offers result is wrapped as Data directly, with no Error branch here.
                LoadingState.Data(
                    data = recommendOffersInteractor.getOffers(),
                    isExpired = false
                )
            }

            // The entry-point request receives this job's scope, and its result arrives through
            // the flow collected in init.
            userCardsEntryPointInteractor.requestCardsEntryPoint(this)

            val products = productLoader.await()
            val offers = offersLoader.await()

            setState(
                state.copy(
                    products = products,
                    offers = offers
                )
            )

            // Requests statuses for the agreement ids of products needing card state, and passes
            // null when products hold no data. Each callback copies the current statuses and puts
            // one entry, so a repeated agreementId overwrites its earlier status. The scope passed
            // is viewModelScope, not this job's scope.
            bankCardClickInteractor.reloadCardsStates(
                state.products.dataOrNull()?.products
                    ?.filter { it.needCardsState }
                    ?.mapNotNull {
                        it.agreementId
                    },
                viewModelScope,
            ) { agreementId, statusEntity ->
                val statuses = mutableMapOf<String, CardStatus>()
                statuses.putAll(state.statuses)
                statuses[agreementId] = statusEntity
                setState(state.copy(statuses = statuses))
            }

            // Runs after products are stored, even if registration or the entry point is still
            // loading. In that case only the params or pending deeplink can be opened here.
            processStartupNavigation()
        }
    }

    // Resolves the button action as it is, even when null. The action key is added to the event
    // only when present.
    fun onBannerButtonClick(banner: PromoBannerEntity) {
        mainScreenDeeplinkResolver.resolve(banner.buttonAction)
        val params = mutableMapOf<String, Any>(
            "is_closable" to banner.isClosable
        )
        banner.buttonAction?.let { params["action"] = it }
        params["event_id"] = banner.eventId
        reporter.eventReporter.reportEvent(
            "products_screen.banner.button.action",
            params
        )
    }

    // Same as onBannerButtonClick but uses the banner's main action and a different event name.
    fun onBannerActionClick(banner: PromoBannerEntity) {
        mainScreenDeeplinkResolver.resolve(banner.action)
        val params = mutableMapOf<String, Any>(
            "is_closable" to banner.isClosable
        )
        banner.action?.let { params["action"] = it }
        params["event_id"] = banner.eventId
        reporter.eventReporter.reportEvent(
            "products_screen.banner.action",
            params
        )
    }

    // Falls back to the main action when the banner has no button action.
    fun onBannerFormalizeClick(banner: PromoBannerEntity) {
        mainScreenDeeplinkResolver.resolve(banner.buttonAction ?: banner.action)
        reporter.eventReporter.reportEvent(
            "products_screen.banner.formalize",
            mapOf("event_id" to banner.eventId, "is_closable" to banner.isClosable)
        )
    }

    // A closed banner's event is read, so the server stops showing it.
    fun onBannerCloseClick(banner: PromoBannerEntity) {
        viewModelScope.launch {
            handleNotificationClickInteractor.markEventAsRead(banner.eventId, this@MainViewModel)
        }
        reporter.eventReporter.reportEvent("products_screen.banner.close", mapOf("event_id" to banner.eventId))
    }

    // The SDK has no support chat of its own (its button stays hidden): the click is reported.
    fun onSupportClick() {
        reporter.eventReporter.reportEvent("products_screen.support.click")
    }

    // The SDK has no QR scanner of its own (its button stays hidden): the click is reported.
    fun onQrClick() {
        reporter.eventReporter.reportEvent("products_screen.qr.click")
    }

    // The user's cards open with the card screen of the main account.
    fun onUserCardsButtonClicked() {
        reporter.eventReporter.reportEvent("products_screen.user_cards_button.click")
        viewModelScope.launch {
            bankCardClickInteractor.openCardScreen(router, false, agreementIdProvider.getDefaultAgreementId())
        }
    }

    // Lets code outside the view model emit a side effect through the same channel.
    fun showSideEffect(sideEffect: SideEffect) = emitSideEffect(sideEffect)

    // Reports only the closable flag and event id, with no action.
    fun onBannerShown(banner: PromoBannerEntity) {
        val params = mutableMapOf<String, Any>(
            "is_closable" to banner.isClosable
        )
        params["event_id"] = banner.eventId

        reporter.eventReporter.reportEvent(
            "products_screen.banner.shown",
            params
        )
    }

    // Hides the layout locally right away and marks its notification read asynchronously. Adding
    // to a set makes a repeated close harmless.
    fun onLayoutItemCloseClick(layoutEventEntity: LayoutEventEntity) {
        setState(
            state.copy(
                hiddenLayouts = state.hiddenLayouts + HiddenLayout(layoutEventEntity.layoutId())
            )
        )

        viewModelScope.launch {
            handleNotificationClickInteractor.markEventAsRead(layoutEventEntity.notificationId(), this@MainViewModel)
        }
    }

    // A closable notification is also hidden and marked read through onLayoutItemCloseClick. The
    // event name depends on whether the notification belongs to a product.
    fun onNotificationAction(notification: NotificationEntity, isForProduct: Boolean) {
        mainScreenDeeplinkResolver.resolve(notification.action)
        if (notification.isClosable) {
            onLayoutItemCloseClick(notification)
        }
        val params = mutableMapOf<String, Any>(
            "is_closable" to notification.isClosable
        )
        notification.action?.let { params["action"] = it }
        params["event_id"] = notification.eventId

        val eventName = if (isForProduct) {
            "products_screen.product_notification.action"
        } else {
            "products_screen.notification.action"
        }

        reporter.eventReporter.reportEvent(
            eventName,
            params
        )
    }

    // Returns whatever the resolver returns for the URI's string form.
    fun handleDeeplinkUri(uri: Uri): Boolean {
        return mainScreenDeeplinkResolver.resolve(uri.toString())
    }

    // Dagger implements this factory, supplying MainScreenParams at creation and every other
    // dependency by injection.
    @AssistedFactory
    interface MainViewModelFactory {
        fun create(
            params: MainScreenParams
        ): MainViewModel
    }

}
