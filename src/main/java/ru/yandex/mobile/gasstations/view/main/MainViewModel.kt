/*
 * Runs the main map screen's state: the init block connects auth, settings, network, location and
 * SDK listeners, and several of them start bootstrap. Bootstrap is a chain of start-up steps that
 * runs one at a time and stops early when a step calls breakChain. Map prices come from the user's
 * price filter and the chosen fuel. For the stations last reported by onFiltersChanged,
 * updatePrices requests only the prices that are missing or expired and merges them into the
 * prices manager's cache. Results from other screens arrive through SDK result listeners that are
 * disposed in onCleared. The nested Factory supplies the SavedStateHandle, whose keys hold the
 * selected station and whether the start-up checks have finished.
 */
package ru.yandex.mobile.gasstations.view.main

import auth.AuthState
import ru.elranor.utils.extensions.catchErrors
import com.github.terrakok.cicerone.ResultListenerHandler
import androidx.savedstate.SavedStateRegistryOwner
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ru.elranor.android.sdk.navigator.services.client.TankerPublicClientApi as IClientApi
import camera.ICameraEvents
import com.yandex.passport.api.PassportUiApi
import config.AppConfig
import connection.NetworkConnectionChecker
import credentials.CredentialStore
import filters.IFilterConfigProvider
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import listeners.ITankerSdkListener
import logging.ILogger
import navigation.RouterScreen
import com.github.terrakok.cicerone.androidx.AppNavigator as FragmentNavigator
import plugins.FilterPlugin
import prices.IMapPricesManager
import prices.MapPricesEvent
import refuelresult.RefuelResult
import radar.RadarListener
import rating.ISmartRatingManager
import routes.AppRatingScreen
import destinations.StationScreen
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.JsonConverter
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.models.data.Fuel
import ru.elranor.android.sdk.navigator.models.data.MapObject
import ru.elranor.android.sdk.navigator.models.data.MapPricesFilter
import ru.elranor.android.sdk.navigator.models.data.OrderKind
import ru.elranor.android.sdk.navigator.models.data.StationPoint
import ru.elranor.android.sdk.navigator.models.data.UserSettings
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.models.request.MapPricesRequest
import ru.elranor.android.sdk.navigator.models.response.BannerImageObject
import ru.elranor.android.sdk.navigator.services.map.TankerVisibleRegion
import ru.elranor.android.sdk.navigator.services.session.RestoreState
import ru.elranor.android.sdk.navigator.services.session.SessionState
import ru.elranor.android.sdk.navigator.view.navigation.WebBottomScreen
import ru.elranor.android.sdk.radar.TankerSdkRadar
import ru.elranor.utils.extensions.handleErrors
import ru.elranor.utils.extensions.ignoreErrors
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.data.auth.AuthManager
import ru.yandex.mobile.gasstations.data.intro.IntroStoryManager
import ru.yandex.mobile.gasstations.data.tips.DeferredTipsService
import ru.yandex.mobile.gasstations.services.location.LocationManager
import ru.yandex.mobile.gasstations.services.radar.RadarManager
import ru.yandex.mobile.gasstations.services.settings.SettingsManager
import ru.yandex.mobile.gasstations.utils.deeplink.DeeplinkManager
import ru.yandex.mobile.gasstations.utils.flutter.FlutterModule
import destinations.DiscountsScreen
import ru.yandex.mobile.gasstations.view.flutter.FlutterRoutes.EvacuatorScreen
import ru.yandex.mobile.gasstations.view.flutter.FlutterRoutes.IntroScreen
import destinations.OrderHistoryScreen
import destinations.BusinessAccountScreen
import destinations.RefuelScreen
import destinations.SettingsScreen
import destinations.TipsBottomScreen

/**
 * Implements three callback interfaces so the geo objects manager, the camera event stream and the
 * radar can all report to this one object. The SDK and the radar hold references to it, so
 * onCleared and onStopped must remove them.
 */
class MainViewModel(
    userSettingsDeeplink: String?,
    val savedStateHandle: SavedStateHandle,
    val router: MainRouter,
    internal val authManager: AuthManager,
    userCredentialsStore: CredentialStore,
    private val settingsManager: SettingsManager,
    private val smartRatingManager: ISmartRatingManager,
    val locationManager: LocationManager,
    private val mapPricesManager: IMapPricesManager,
    private val clientApi: IClientApi,
    val logger: ILogger,
    val tankerSdk: TankerSdk,
    private val introStoryManager: IntroStoryManager,
    private val tipsService: DeferredTipsService,
    private val connectionChecker: NetworkConnectionChecker,
    private val passportUiApi: PassportUiApi,
    private val flutterModule: FlutterModule,
    filterPlugin: FilterPlugin,
    private val filterConfigProvider: IFilterConfigProvider,
    val deeplinkManager: DeeplinkManager,
) : BaseViewModel(), ICameraEvents, ITankerSdkListener, RadarListener {

    /**
     * Handles for the SDK result listeners. Each one is disposed before it is registered again and
     * again in onCleared, so no listener outlives this view model or is registered twice.
     */
    private var refuelResultListener: ResultListenerHandler? = null
    private var discountsResultListener: ResultListenerHandler? = null
    private var orderHistoryResultListener: ResultListenerHandler? = null

    private var navigator: FragmentNavigator? = null
    private var cameraJob: Job? = null
    /**
     * Only one bootstrap chain may run at a time: bootstrap starts a new one only when this job is
     * null or no longer active.
     */
    private var bootstrapJob: Job? = null
    internal var inAppReviewJob: Job? = null
    /**
     * The current collection of the session service's restore state. It is cancelled and replaced
     * on every updateActiveOrders call, so only one collector writes restoreState.
     */
    private var activeOrdersJob: Job? = null
    private val config = AppConfig.DEFAULT

    /**
     * The stations from the last onFiltersChanged call, kept as a list. updatePrices and
     * setMapPrices request prices only for these stations.
     */
    private var stations = listOf<StationPoint>()

    private val pendingStation = MutableStateFlow<StationPoint?>(null)

    /**
     * Holds Loading until the first restore state arrives. After that it holds the latest state,
     * with the active orders list narrowed to evacuator orders by updateActiveOrders.
     */
    internal val restoreState = MutableStateFlow<RestoreState>(RestoreState.Loading)

    /**
     * One-shot UI signals observed by the screen. filterEvents is null while map prices are off,
     * and stationEvents carries a station picked by the radar or the SDK.
     */
    val orderEvents = MutableLiveData<Unit>()
    val settingsEvents = MutableLiveData<UserSettings>()
    val authEvents = MutableLiveData<Unit>()
    val filterEvents = MutableLiveData<MapPricesFilter>()
    val orderBuilderEvents = MutableLiveData<OrderBuilder?>()
    val stationEvents = MutableLiveData<StationPoint?>()
    val stringEvents = MutableLiveData<String?>()
    val closeSideMenuEvent = MutableLiveData<Unit?>()
    val requestLocationSettingsEvent = MutableLiveData<Unit?>()

    /** The map's banner from the station server, or null when there is none. */
    val restoreStateFlow = MutableStateFlow<BannerImageObject?>(null)

    /**
     * The last refuel's result, kept until the main screen has acted on it.
     */
    var refuelResult: RefuelResult? = null
    var selectionJob: Job? = null

    /**
     * All view models share the single camera stream held by ICameraEvents, and
     * onCameraPositionChanged feeds that same stream.
     */
    override fun getCameraEvents(): SharedFlow<ICameraEvents.CameraPosition> = ICameraEvents.events

    init {
        // Runs first so that results from other screens, such as a refuel result, are caught from
        // the moment the view model exists.
        registerResultListeners()
        tankerSdk.component.geoObjectsManager.addListener(this)
        // A blank or null link is ignored. Any other link goes to the deeplink manager before the
        // first bootstrap can process it.
        userSettingsDeeplink
            ?.takeIf { it.isNotBlank() }
            ?.let(deeplinkManager::handleDeeplink)

        // Runs bootstrap once for each settled auth state. Loading is dropped and repeats are
        // removed, so a sign-in or sign-out reruns the start-up chain exactly once.
        authManager
            .observeAccountState()
            .filter { it !is AuthState.Loading }
            .distinctUntilChanged()
            .ignoreErrors()
            .onEach { bootstrap() }
            .launchIn(viewModelScope)

        // Pushes the saved filter config at once, before the settings stream delivers its first
        // value.
        filterConfigProvider.update(settingsManager.getFilterConfig())
        subscribeToSettingsUpdates()

        tryAutoLogin(userCredentialsStore)

        observeNetworkState()

        // add flutter plugins, if flutter engine is created
        flutterModule.engine?.plugins?.add(filterPlugin)

        // A null banner info clears the banner flow.
        tankerSdk.setBannerInfoListener { info -> restoreStateFlow.value = info?.imageObject }

        // The SDK can ask for the start-up chain to run again. The callback is cleared in
        // onCleared.
        tankerSdk.setExternalCallback { bootstrap() }

        updateSettingsWhenLocationWillKnown()
    }

    private fun subscribeToSettingsUpdates() {
        viewModelScope.launch {
            // Each settings value is published, refreshes the filter config and then updates the
            // map price filter. Because of that order, showMapPrices sees the latest config.
            settingsManager.observeSettings().collect { settings ->
                settingsEvents.value = settings
                filterConfigProvider.update(settingsManager.getFilterConfig())
                showMapPrices(settings.showPrice)
            }
        }
        // A fuel chosen for the map (the price filter sheet) loads its prices and shows on the badge.
        mapPricesManager.fuelUpdates()
            .onEach { setMapPrices(mapPricesManager.getSelectedFuel()) }
            .catchErrors()
            .launchIn(viewModelScope)
    }

    /** The map's price filter of the user's settings: the badge shows while there is one, and its fuel is chosen when the map has none yet. */
    private fun showMapPrices(filter: MapPricesFilter?) {
        // Does nothing when the new filter equals the one already shown, so repeated settings with
        // the same filter do not reselect a fuel.
        if (filter != null && filterEvents.value != filter) {
            // The filter's preselected item is applied only when the map has no fuel yet. For
            // example, with selected = "a" and items a and b, item a is chosen. If the user
            // already chose b, b is kept.
            if (mapPricesManager.getSelectedFuel() == null) {
                filter.items.firstOrNull { it.id == filter.selected }?.let(mapPricesManager::selectFuel)
            }
            // The published filter marks the chosen fuel only while map prices are enabled.
            // Otherwise selected is null, so the badge shows with no fuel highlighted.
            filterEvents.value = filter.copy(selected = mapPricesManager.getSelectedFuel()?.id?.takeIf { mapPricesManager.isEnabled() })
        } else if (filter == null && filterEvents.value != null) {
            // Prices turned off: no filter, no fuel, map prices off.
            filterEvents.value = null
            mapPricesManager.selectFuel(null)
        }
    }

    /**
     * Prices are requested only when the fuel has a non-blank id and the map has loaded stations.
     * The badge's selected id follows the fuel even when no request is made, and is cleared when
     * fuel is null.
     */
    private suspend fun setMapPrices(fuel: Fuel?) {
        fuel?.id?.takeIf { it.isNotBlank() && stations.isNotEmpty() }?.let { updatePrices(it, stations) }
        filterEvents.value?.let { filterEvents.value = it.copy(selected = fuel?.id) }
    }

    private fun tryAutoLogin(userCredentialsStore: CredentialStore) {
        // The cast yields null for any other auth state, and that skips auto login.
        val unauthorizedState = authManager.getAccountState() as? AuthState.Unauthorized
        // auto login is tried only on the first launch without saved credentials
        if (unauthorizedState != null &&
            userCredentialsStore.sharedPreferences.getBoolean("KEY_FIRST_LAUNCH", true) &&
            userCredentialsStore.getCredential() == null
        ) {
            // The flag is cleared before the attempt, so auto login is tried at most once, whether
            // it succeeds or fails.
            userCredentialsStore.sharedPreferences.edit().putBoolean("KEY_FIRST_LAUNCH", false).apply()
            // The observer is set up before the attempt starts. Only a successful result signals
            // the screen; failures are dropped.
            passportUiApi
                .observeAutoLogin()
                .onEach { result ->
                    result.onSuccess { authEvents.value = Unit }
                }
                .launchIn(viewModelScope)
            authManager.tryAutoLogin(passportUiApi)
        }
    }

    private fun observeNetworkState() {
        // Every Connected state reruns bootstrap, so coming back online repeats the start-up
        // checks. While a chain is still running, bootstrap only refreshes the active orders.
        connectionChecker
            .observeState()
            .filter { it is NetworkConnectionChecker.State.Connected }
            .onEach { bootstrap() }
            .launchIn(viewModelScope)
    }

    private fun updateSettingsWhenLocationWillKnown() {
        // take(1) refreshes settings only for the first known location, so later location updates
        // do not reload settings.
        locationManager.locationFlow
            .filterNotNull()
            .take(1)
            .onEach { settingsManager.refreshSettings() }
            .launchIn(viewModelScope)
    }

    override fun onStationSelected(station: StationPoint) {
        // A station already saved as selected wins: a station reported by the radar or the SDK is
        // not pushed over it.
        if (savedStateHandle.get<MapObject>("KEY_SELECTED_STATION") == null) {
            stationEvents.value = station
        }
    }

    override fun onCleared() {
        // Undoes the registrations made in init: the Flutter plugin, the geo objects listener and
        // its update job, the result listeners and both SDK callbacks. Afterwards the SDK holds no
        // callback into this view model.
        flutterModule.engine?.plugins?.remove(FilterPlugin::class.java)
        val geoObjectsManager = tankerSdk.component.geoObjectsManager
        geoObjectsManager.updateJob?.cancel()
        geoObjectsManager.removeListener(this)

        refuelResultListener?.dispose()
        discountsResultListener?.dispose()
        orderHistoryResultListener?.dispose()

        tankerSdk.setExternalCallback(null)
        tankerSdk.setBannerInfoListener(null)
        super.onCleared()
    }

    override fun onStopped() {
        // The chain is cancelled while the screen is stopped. The radar registration is dropped
        // and is added back by the next active-session check.
        bootstrapJob?.cancel()
        RadarManager.instance.remove(this)
    }

    fun bootstrap() {
        // Active orders are refreshed on every call, even when a chain is already running and no
        // new chain is started.
        updateActiveOrders()
        if (bootstrapJob?.isActive != true) {
            // bootstrap steps run one by one until one of them breaks the chain
            bootstrapJob = flow<suspend CoroutineScope.() -> Unit> {
                // The flow is cold, so each step is emitted and run in onEach before the next one
                // is emitted. A step that throws therefore stops all the later ones. Only the last
                // step marks the checks as done.
                val steps = listOf<suspend CoroutineScope.() -> Unit>(
                    { checkActiveSessionStep() },
                    { processDeeplinks() },
                    { checkDeferredTipsStep() },
                    { checkIntroScreenStep() },
                    { requestInAppReview() },
                    { savedStateHandle["KEY_NECESSARY_INFO_CHECKED"] = true },
                )
                for (step in steps) {
                    emit(step)
                }
            }
                .onEach { step ->
                    if (savedStateHandle.get<MapObject>("KEY_SELECTED_STATION") != null) {
                        // When a station is saved as selected, the chain stops before any further
                        // step runs. This keeps tips, intro and review screens from opening over
                        // the selected station.
                        breakChain()
                    }
                    // Steps run in viewModelScope, so they are cancelled with the view model or
                    // with the bootstrap job.
                    step(viewModelScope)
                }
                .handleErrors {
                    // A broken chain or a failed step also counts as checked, so checkIntroScreen
                    // skips the remote intro on later runs.
                    savedStateHandle["KEY_NECESSARY_INFO_CHECKED"] = true
                }
                .launchIn(viewModelScope)
        }
    }

    fun requestInAppReview() {
        // check that review is allowed locally and by tanker backend
        val allowedByTimeout = smartRatingManager.canRequestReview()
        // The backend flag is read only when the local timeout allows a review. Missing user
        // settings count as not allowed.
        val allowedByBackend = allowedByTimeout &&
            (smartRatingManager.settingsProvider.userSettings?.inAppReviewAvailable ?: false)
        if (allowedByBackend) {
            router.navigateTo(AppRatingScreen(1))
        }
    }

    suspend fun loadSessionState(): SessionState {
        val sessionService = tankerSdk.component.sessionService
        // The state is reset first so that the wait below returns the state produced by this
        // restore, not a value left from an earlier one.
        sessionService.sessionState.value = null
        sessionService.restore()
        // Suspends until the restore publishes a non-null state and returns the first such state.
        return sessionService.sessionState.filterNotNull().take(1).first()
    }

    override fun onStationChanged(station: StationPoint) {}

    /** The radar found the user inside a station's payment area. */
    override fun didContainsPolygon(station: StationPoint) = onStationSelected(station)

    override fun didLeavePolygon(station: StationPoint) {}

    override fun onMapReady() {
    }

    /** The stations that the map shows, as the SDK's map objects last loaded them. */
    val mapStations = MutableStateFlow<Set<StationPoint>>(emptySet())

    override fun onFiltersChanged(stations: Set<StationPoint>, cities: Set<MapObject>) {
        // The list copy feeds price requests, while the set is published for observers of the
        // map's stations.
        this.stations = stations.toList()
        mapStations.value = stations
    }

    internal suspend fun checkActiveSession() {
        val sessionState = loadSessionState()
        val isActiveSession = sessionState is SessionState.ActiveSession
        // Publishes the session's order builder, or null when there is no active session, so the
        // screen can clear an earlier one.
        orderBuilderEvents.value = (sessionState as? SessionState.ActiveSession)?.orderBuilder
        // Registers with the radar and replays a station the radar already knows. Otherwise a
        // station entered before this point would never be reported.
        RadarManager.instance.add(this)
        TankerSdkRadar.currentStation?.also(::onStationSelected)
        // With an active session, the later steps (tips, intro and review) are skipped for this
        // run.
        if (isActiveSession) {
            breakChain()
        }
    }

    internal suspend fun checkDeferredTips() {
        // When there are no tips, the method returns normally and the chain goes on to the next
        // step.
        val tips = tipsService.check() ?: return
        orderEvents.value = Unit
        // remember the order so that tips are not requested for it again
        val storage = tipsService.storage
        // The order id is appended to the stored list and the whole list is saved back as JSON
        // under KEY_ORDERS.
        val orderIds = storage.getOrderIds()
        orderIds.add(tips.orderId)
        val editor = storage.preferences.edit()
        editor.putString("KEY_ORDERS", JsonConverter.GSON.toJson(ArrayList(orderIds)))
        editor.apply()
        // The tips screen is opened and the chain stops, so no intro or review screen opens over
        // it.
        router.navigateTo(TipsBottomScreen(tips))
        breakChain()
    }

    internal suspend fun checkIntroScreen() {
        // Once a chain has finished or broken, the remote intro is never fetched again for this
        // saved state.
        val wasRemoteIntroChecked = savedStateHandle.get<Boolean>("KEY_NECESSARY_INFO_CHECKED") ?: false
        if (wasRemoteIntroChecked) {
            return
        }

        logger.logEvent(
            Constants.Event.IntroScreen.rawValue,
            mapOf(Constants.IntroScreen.RetrievingRemote.name to "")
        )
        // A failed load is reported and counts as no story, so the chain goes on to the next step.
        val result = runCatching {
            introStoryManager.getIntroStory()
        }
            .onSuccess { story ->
                val currentStoryId = story?.storyId?.takeIf { it.isNotBlank() }
                if (currentStoryId != null) {
                    logger.logEvent(
                        Constants.Event.IntroScreen.rawValue,
                        mapOf(Constants.IntroScreen.IntroScreenLoaded.name to currentStoryId)
                    )
                } else {
                    logger.logEvent(
                        Constants.Event.IntroScreen.rawValue,
                        mapOf(Constants.IntroScreen.NothingToShow.name to "")
                    )
                }
            }
            .onFailure { throwable ->
                logger.reportError(Constants.Event.IntroScreen.rawValue, throwable)
            }

        // A story is shown only when it has at least one page. A story with null or empty pages is
        // treated as nothing to show.
        val story = result.getOrNull()
            ?.takeIf {
                it.pages?.isNotEmpty() == true
            }
        if (story != null) {
            router.navigateTo(IntroScreen(story))
            // remember the shown story
            val storage = introStoryManager.storage
            // The shown story's id is added to the stored id list, saved as JSON under "ids", and
            // then the chain stops.
            val ids = storage.getIds()
            ids.add(story.storyId)
            val editor = storage.preferences.edit()
            editor.putString("ids", JsonConverter.GSON.toJson(ArrayList(ids)))
            editor.apply()
            breakChain()
        }
    }

    private suspend fun updatePrices(filterId: String, stations: List<StationPoint>) {
        // Keeps the ids of stations tagged with the fuel id. Stations without an id are dropped.
        var poiIds: List<String>? = stations
            .filter { it.tags?.contains(filterId) == true }
            .mapNotNull(StationPoint::id)

        // expiresAt is compared in epoch seconds.
        val currentTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        val existingFuelPrices = mapPricesManager.pricesByFilter[filterId]
        // Example: the cache holds A expiring at now + 60 and B expiring at now - 5, and stations
        // A, B and C are tagged. Only B and C are requested.
        if (existingFuelPrices != null) {
            // only stations without prices or with expired prices are requested
            poiIds = poiIds!!.filter { poiId ->
                val fuelPrice = existingFuelPrices[poiId]
                fuelPrice == null || fuelPrice.expiresAt <= currentTime
            }
        }
        // With nothing left to request, or with map prices disabled, no request is made.
        if (!(poiIds!!.isNotEmpty() && mapPricesManager.isEnabled())) {
            poiIds = null
        }
        if (poiIds == null) {
            return
        }

        // A failed request leaves the prices as they are.
        val mapPrices = runCatching { clientApi.getMapPrices(MapPricesRequest(filterId, poiIds)) }.getOrNull() ?: return

        // The cache is read again after the request, because it may have changed while the request
        // was suspended.
        val cachedPrices = mapPricesManager.pricesByFilter[filterId]
        if (cachedPrices != null) {
            // Fresh prices go in first and the cached entries without a fresh price are appended.
            // Using the example above, B and C get the new entries and A keeps its cached one.
            val mergedPrices = LinkedHashMap<String, IMapPricesManager.PriceEntry>()
            mergedPrices.putAll(IMapPricesManager.toEntries(mapPrices.prices, mapPrices.ttlInSeconds))
            val notUpdatedPrices = LinkedHashMap<String, IMapPricesManager.PriceEntry>()
            for ((poiId, entry) in cachedPrices) {
                if (!mergedPrices.containsKey(poiId)) {
                    notUpdatedPrices[poiId] = entry
                }
            }
            mergedPrices.putAll(notUpdatedPrices)
            mapPricesManager.pricesByFilter[filterId] = mergedPrices
        } else {
            mapPricesManager.pricesByFilter[filterId] =
                IMapPricesManager.toEntries(mapPrices.prices, mapPrices.ttlInSeconds)
        }
        // tryEmit does not suspend. If the price event buffer is full, the event is dropped while
        // the cache stays updated.
        mapPricesManager.priceEvents.tryEmit(MapPricesEvent.Updated(filterId, mapPrices.prices))
    }

    fun onCameraPositionChanged(
        region: TankerVisibleRegion,
        zoom: Float,
    ) {
        // The camera position is emitted to the shared stream for any zoom, before the price
        // check.
        viewModelScope.launch {
            ICameraEvents.events.tryEmit(ICameraEvents.CameraPosition(region, zoom))
        }
        // Only the latest camera position may request prices: the request for the previous
        // position is cancelled.
        cameraJob?.cancel()

        // Prices load only when a fuel is chosen and the zoom is at least 12. For example, zoom
        // 11.5 requests nothing, while zoom 12 requests for the last known stations.
        mapPricesManager.getSelectedFuel()
            ?.id
            ?.takeIf { zoom >= 12f }
            ?.let { fuelId ->
                cameraJob = viewModelScope.launch {
                    updatePrices(fuelId, stations)
                }
            }
    }

    /** An index link: after the link's pause the map reloads what it shows. */
    internal suspend fun handleDeeplink() {
        processDeeplinkDelay()
        refreshOnResume()
    }

    /** A link opened its screen, which stopped the start-up chain before its review step: the review is checked here. */
    internal fun checkReadyToReview(@Suppress("UNUSED_PARAMETER") link: String) = requestInAppReview()

    // stops the bootstrap chain; handled by the bootstrap error handler
    internal fun breakChain(): Nothing {
        // error throws IllegalStateException. Because the return type is Nothing, the code after a
        // breakChain call never runs.
        error("Chain was broken")
    }

    fun onEvacuatorClick() {
        logger.logEvent(
            Constants.Event.SideMenu.rawValue,
            mapOf(Constants.SideMenuEvent.EvacuatorClick.name to "")
        )

        // Takes the first evacuator order of the current restore state. It is null while the state
        // is loading or has no such order.
        val orderId = (restoreState.value as? RestoreState.ActiveOrdersList)
            ?.orders
            ?.firstOrNull { order -> order.orderKind == OrderKind.Evacuator }
            ?.id

        val isDataLoading = restoreState.value is RestoreState.Loading
        // An authorized user opens the screen at once, with the order found. Otherwise auth is
        // requested first and the screen opens with no order and as still loading.
        if (authManager.getAccountState() is AuthState.AuthSuccess) {
            router.navigateTo(EvacuatorScreen(orderId, isDataLoading))
        } else {
            logger.reportEvent(Constants.Event.AuthRequest.name)
            viewModelScope.launch {
                AuthProviderImpl.requestAuth().onSuccess {
                    router.navigateTo(EvacuatorScreen(null, true))
                }
            }
        }
    }

    fun requestAuthAndStartScreen(screen: RouterScreen) {
        // If the auth request fails, nothing is opened.
        if (authManager.getAccountState() is AuthState.AuthSuccess) {
            router.navigateTo(screen)
        } else {
            logger.reportEvent(Constants.Event.AuthRequest.name)
            viewModelScope.launch {
                AuthProviderImpl.requestAuth().onSuccess {
                    router.navigateTo(screen)
                }
            }
        }
    }

    fun registerResultListeners() {
        // Old handles are disposed first, so calling this again replaces the listeners instead of
        // adding more.
        refuelResultListener?.dispose()
        discountsResultListener?.dispose()
        orderHistoryResultListener?.dispose()

        refuelResultListener = tankerSdk.addResultListener("KEY_REFUEL_RESULT") { result ->
            refuelResult = result as? RefuelResult
            updateActiveOrders()
        }

        // Coming back from discounts reloads the map and reruns the start-up chain through
        // refreshOnResume.
        discountsResultListener = tankerSdk.addResultListener("KEY_DISCOUNTS_RESULT") { refreshOnResume() }

        orderHistoryResultListener = tankerSdk.addResultListener("KEY_ORDER_HISTORY_RESULT") { updateActiveOrders() }
    }

    fun updateActiveOrders() {
        activeOrdersJob?.cancel()
        activeOrdersJob = tankerSdk.component.sessionService
            .observeRestoreState()
            .onEach { state ->
                val ordersResult = if (state is RestoreState.ActiveOrdersList) {
                    // Only evacuator orders are kept. Other restore states, such as Loading, are
                    // passed on unchanged.
                    RestoreState.ActiveOrdersList(state.orders.filter { it.orderKind == OrderKind.Evacuator })
                } else {
                    state
                }

                // Errors from the restore stream are ignored, so restoreState keeps its last
                // value.
                this@MainViewModel.restoreState.value = ordersResult
            }
            .ignoreErrors()
            .launchIn(viewModelScope)
    }

    /** Reloads what the side menu shows: the user's settings and the active orders. */
    fun refreshSideMenu() {
        updateActiveOrders()
        settingsManager.refreshSettings()
    }

    fun refreshOnResume() {
        // Replays the last known location to the radar, so a station area entered while the screen
        // was away is reported again.
        TankerSdkRadar.lastLocation?.also(TankerSdkRadar::handleLocation)
        tankerSdk.component.geoObjectsManager.reload()
        tankerSdk.component.stationService.reload()
        // While auth is loading, bootstrap is left to the auth observer in init. That observer
        // runs it once the state settles.
        if (authManager.getAccountState() !is AuthState.Loading) {
            bootstrap()
        }
    }

    override fun onStarted() {
        refreshOnResume()
    }

    companion object {

        /**
         * The seven screen classes listed here; no other screen class is in the set.
         */
        @JvmField
        val SUPPORTED_SCREEN_TYPES: Set<KClass<out RouterScreen>> = setOf(
            RefuelScreen::class,
            IntroScreen::class,
            DiscountsScreen::class,
            StationScreen::class,
            OrderHistoryScreen::class,
            WebBottomScreen::class,
            SettingsScreen::class,
        )
    }

    /**
     * Keeps the dependencies and builds the view model with the SavedStateHandle that the registry
     * owner provides. No default arguments are passed.
     */
    class Factory(
        owner: SavedStateRegistryOwner,
        private val userSettingsDeeplink: String?,
        private val router: MainRouter,
        private val authManager: AuthManager,
        private val userCredentialsStore: CredentialStore,
        private val settingsManager: SettingsManager,
        private val smartRatingManager: ISmartRatingManager,
        val locationManager: LocationManager,
        private val mapPricesProvider: IMapPricesManager,
        private val clientApi: IClientApi,
        private val logger: ILogger,
        private val tankerSdk: TankerSdk,
        private val introStoryManager: IntroStoryManager,
        private val tipsService: DeferredTipsService,
        private val connectionChecker: NetworkConnectionChecker,
        private val passportUiApi: PassportUiApi,
        private val flutterModule: FlutterModule,
        private val filterPlugin: FilterPlugin,
        private val filterConfigProvider: IFilterConfigProvider,
        private val deeplinkManager: DeeplinkManager,
    ) : AbstractSavedStateViewModelFactory(owner, null) {

        /**
         * The cast is unchecked: a MainViewModel is returned whatever modelClass asks for.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle,
        ): T = MainViewModel(
            userSettingsDeeplink = userSettingsDeeplink,
            savedStateHandle = handle,
            router = router,
            authManager = authManager,
            userCredentialsStore = userCredentialsStore,
            settingsManager = settingsManager,
            smartRatingManager = smartRatingManager,
            locationManager = locationManager,
            mapPricesManager = mapPricesProvider,
            clientApi = clientApi,
            logger = logger,
            tankerSdk = tankerSdk,
            introStoryManager = introStoryManager,
            tipsService = tipsService,
            connectionChecker = connectionChecker,
            passportUiApi = passportUiApi,
            flutterModule = flutterModule,
            filterPlugin = filterPlugin,
            filterConfigProvider = filterConfigProvider,
            deeplinkManager = deeplinkManager,
        ) as T
    }
}
