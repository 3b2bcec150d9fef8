/*
 * Hosts the main map screen: injected services are wired into the map wrapper, a main content
 * panel, a side-menu drawer and one `dialogView` slot for the sheet shown over the map (order,
 * station or filter). View-model events, as LiveData and flows, decide which sheet opens.
 * `showOrder`, `showStation` and the filter handler dismiss whatever sheet is open and put theirs
 * in the slot, while `onRefuelDismissed` and the sheets' `onDismiss` callbacks restore the map and
 * panels. Camera and location callbacks pass the visible region, zoom and position to the view
 * model and the radar, and the lifecycle methods start, stop and suspend the map and location
 * services.
 */
package ru.yandex.mobile.gasstations.view.main

import map.MapControl
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.location.Location
import android.os.Build
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import camera.CameraTrackingListener
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.ScreenPoint
import com.yandex.mapkit.ScreenRect
import com.yandex.mapkit.directions.DirectionsFactory
import com.yandex.mapkit.geometry.BoundingBox
import com.yandex.mapkit.geometry.BoundingBoxHelper
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.CameraUpdateReason
import com.yandex.mapkit.map.InputListener
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.VisibleRegion
import com.yandex.runtime.Runtime
import container.IMainContainerHolder
import conversions.toPoint
import destinations.EditFilter
import destinations.ElectroStationScreen
import filters.FilterConfigProvider
import filters.FilterView
import focus.findFocusedView
import insets.DecorViewInsetsListener
import helpers.hasLocationPermission
import helpers.subscribe
import java.lang.ref.WeakReference
import keyboard.hideKeyboard
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import locationsettings.LocationSettingsClient
import observers.LocationObserver
import navigation.NavigatorHost
import navigation.PermissionsViewImpl
import permissions.PermissionHelper
import ru.yandex.mobile.gasstations.data.map.MapPinImageUrlManager as PinImageUrlManager
import prices.MapPricesProvider
import refuelresult.RefuelResult
import routing.RouterFactory
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.MapObject
import ru.elranor.navigation.BaseRouterProvider
import ru.elranor.android.sdk.navigator.models.data.ObjectType
import ru.elranor.android.sdk.navigator.models.data.StationPoint
import ru.elranor.android.sdk.navigator.models.data.ViewType
import ru.elranor.android.sdk.navigator.models.data.Point as TankerPoint
import ru.elranor.android.sdk.navigator.models.response.StationInfo
import ru.elranor.android.sdk.navigator.services.map.TankerVisibleRegion
import ru.elranor.android.sdk.radar.TankerSdkRadar
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.remove
import ru.elranor.utils.extensions.show
import ru.elranor.utils.extensions.showIf
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.data.auth.AuthManager
import ru.yandex.mobile.gasstations.di.component.main.buildMainComponent
import ru.yandex.mobile.gasstations.services.location.LocationManager
import ru.yandex.mobile.gasstations.services.metrica.Metrica
import ru.yandex.mobile.gasstations.services.settings.SettingsManager
import ru.yandex.mobile.gasstations.services.settings.UserSettingsProvider
import ru.yandex.mobile.gasstations.utils.ConfigurationUpdater
import ru.yandex.mobile.gasstations.utils.NightModeManagerProvider
import ru.yandex.mobile.gasstations.utils.flutter.plugins.MainPlugin
import ru.yandex.mobile.gasstations.view.dialog.DialogView
import ru.yandex.mobile.gasstations.view.main.sidemenu.SideMenuView
import ru.yandex.mobile.gasstations.view.map.MapCamera
import ru.yandex.mobile.gasstations.view.map.MapWrapper
import ru.yandex.mobile.gasstations.view.order.OrderView
import ru.yandex.mobile.gasstations.view.station.StationView
import scroll.ScrollRunnable
import ru.elranor.android.sdk.navigator.analytics.Analytics
import userlocation.UserLocationStore

/**
 * Registers itself as the map's input listener in onCreate, as camera and tracking listener in
 * onStart, and as location observer in onCreate; it removes the camera ones in onStop and
 * onDestroy and the location one in onDestroy.
 */
class MainActivity : AppCompatActivity(), CameraListener, CameraTrackingListener, InputListener,
    LocationObserver, NavigatorHost, IMainContainerHolder, BaseRouterProvider, MapHostActivity {

    companion object {
        /**
         * Reads back the object `onSaveInstanceState` stored under the same key. From API 33 the
         * typed overload is used; below it a safe cast returns null when the key is missing or
         * holds another type.
         */
        @Suppress("DEPRECATION")
        fun getMapObjectFromBundle(bundle: Bundle): MapObject? {
            return if (Build.VERSION.SDK_INT >= 33) {
                bundle.getSerializable("KEY_MAP_OBJECT", MapObject::class.java)
            } else {
                bundle.getSerializable("KEY_MAP_OBJECT") as? MapObject
            }
        }

        /**
         * The SDK constructor takes bottomLeft before bottomRight, so its argument order differs
         * from the order of the locals; swapping them would mirror the region's bottom edge.
         */
        fun toTankerVisibleRegion(region: VisibleRegion): TankerVisibleRegion {
            val topLeft = toTankerPoint(region.topLeft)
            val topRight = toTankerPoint(region.topRight)
            val bottomRight = toTankerPoint(region.bottomRight)
            val bottomLeft = toTankerPoint(region.bottomLeft)
            return TankerVisibleRegion(topLeft, topRight, bottomLeft, bottomRight)
        }

        /**
         * Only latitude and longitude are carried over; MapKit's point has no other data used
         * here.
         */
        fun toTankerPoint(point: Point): TankerPoint {
            return TankerPoint(point.latitude, point.longitude)
        }
    }

    /**
     * These are filled by `diComponent.inject(this)` in onCreate; reading any of them before that
     * throws `UninitializedPropertyAccessException`.
     */
    lateinit var locationManager: LocationManager
    lateinit var nightModeManagerProvider: NightModeManagerProvider
    lateinit var configurationUpdater: ConfigurationUpdater
    lateinit var settingsManager: SettingsManager
    lateinit var userSettingsProvider: UserSettingsProvider
    lateinit var locationSettingsClient: LocationSettingsClient
    lateinit var mapPricesProvider: MapPricesProvider
    lateinit var mainPlugin: MainPlugin
    lateinit var authManager: AuthManager
    lateinit var permissionHelper: PermissionHelper
    lateinit var filterConfigProvider: FilterConfigProvider
    lateinit var pinImageUrlManager: PinImageUrlManager
    lateinit var mainViewModel: MainViewModel

    /**
     * The two panel views are dropped and rebuilt on every configuration change. `dialogView`
     * holds at most one sheet, and each new sheet dismisses the previous one before taking the
     * slot.
     */
    private var sideMenuView: SideMenuView? = null
    private var mainContentView: MainContentView? = null
    private var dialogView: DialogView? = null

    /**
     * Built on first use from `mapView`, so it must not be read before `setContentView`; onDestroy
     * reads it only when the map view exists.
     */
    val menuMapDelegate by lazy { MenuMap(mapView) }

    private val tankerSdk: TankerSdk by lazy { TankerSdk }

    /**
     * The factory's result is cast to `MainRouter` and the cast throws if it is another type. This
     * one instance also backs `mainRouter`, `mapControl` and `getRouter()`.
     */
    override val router: MainRouter by lazy { RouterFactory.create(this, MainRouter()) as MainRouter }

    /** The station SDK's dialogs shown over the order sheet (tank size, value input, post-pay offers) take it as their router. */
    override fun getRouter(): ru.elranor.navigation.Router = router

    val diComponent by buildMainComponent()

    override val map: MapWrapper
        get() = mapView

    override val mainRouter: MainRouter
        get() = router

    override val mapControl: MapControl
        get() = router

    /**
     * Back presses are taken in a fixed priority. An expanded bottom menu is scrolled to the top
     * and set to half-expanded, else an open drawer closes, else the SDK's check runs, else the
     * open sheet is dismissed, else the router exits. For example, with the drawer open and a
     * sheet shown, the first press closes only the drawer and the second dismisses the sheet.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (mainContentView?.menuIsExpanded == true) {
                mainContentView?.let { contentView ->
                    val menuBottomView = contentView.menuBottomView
                    menuBottomView.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                    menuBottomView.bottomSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                }
            } else if (isDrawerOpen()) {
                closeDrawer(true)
            } else {
                // The SDK gets the first chance to handle the back press
                val handled = TankerSdk.authCheck?.invoke() == true
                if (!handled) {
                    val dialog = dialogView
                    if (dialog != null) {
                        dialog.dismiss(true)
                    } else {
                        router.exit()
                    }
                }
            }
        }
    }

    /**
     * Hides the bottom view when `hidden` is true and shows it otherwise; it does nothing while
     * the main content is not built.
     */
    fun onControlsHidden(hidden: Boolean) {
        mainContentView?.bottomView?.showIf(!hidden)
    }

    /**
     * Updates reach the radar first and then the shared `UserLocationStore` value, so anything
     * reading the store sees a position the radar has already handled.
     */
    override fun onLocationChanged(location: Location) {
        val orderView = dialogView as? OrderView
        // Location updates are ignored while an order is opened by hand
        if (orderView?.openedState == OrderView.OpenedState.HAND) return
        TankerSdkRadar.handleLocation(location)
        UserLocationStore.location.value = TankerPoint(location.latitude, location.longitude)
    }

    override fun onTrackingStopped() {

    }

    override fun onTrackingStarted() {

    }

    /**
     * Gesture updates hide the bottom view, and only a finished update shows it again and reports
     * the region and zoom. For example, a pan sends several unfinished GESTURES updates (view
     * hidden, nothing reported) and then one finished update (view shown, one report).
     */
    override fun onCameraPositionChanged(
        map: Map,
        position: CameraPosition,
        reason: CameraUpdateReason,
        finished: Boolean,
    ) {
        if (reason == CameraUpdateReason.GESTURES) {
            mainContentView?.bottomView?.hide()
        }

        if (finished) {
            mainContentView?.bottomView?.show()

            mainViewModel.onCameraPositionChanged(
                toTankerVisibleRegion(map.visibleRegion),
                position.zoom
            )
        }
    }

    /**
     * Long tap searches only when the long-tap setting is true; it defaults to false. With a known
     * location the router opens the map at the tapped point. Without one,
     * `requestLocationSettingsEvent` is set, and its subscriber in onCreate clears it and asks the
     * resolver.
     */
    override fun onMapLongTap(map: Map, point: Point) {
        val settings = settingsManager
        if (
            settings.preferences.getBoolean(settings.longTapSearchKey(), false)
        ) {
            Analytics.reportEvent(
                Constants.Event.Search,
                mapOf(Constants.EventKey.Open.rawValue to Constants.SearchSource.TapMap.rawValue)
            )

            val model = mainViewModel
            if (model.locationManager.currentLocation() != null) {
                model.router.openMap(point)
            } else {
                model.requestLocationSettingsEvent.value = Unit
            }
        }
    }

    /**
     * Any plain tap on the map closes the current sheet, passing true to `dismiss`.
     */
    override fun onMapTap(map: Map, point: Point) {
        dialogView?.dismiss(true)
    }

    /**
     * The side-menu scroll offset is read before the menu is removed, because the rebuilt menu
     * starts at offset 0. Both panels are torn down and the configuration applied before super, so
     * the rebuilt views are inflated under the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val lastScroll = sideMenuView?.lastScroll ?: 0
        mainContentView?.remove()
        mainContentView = null
        mainContentContainer.removeAllViews()
        sideMenuView?.remove()
        sideMenuView = null
        sideMenuContainer.removeAllViews()
        configurationUpdater.update(newConfig)
        super.onConfigurationChanged(newConfig)
        setupMainContent()
        setupSideMenu()
        // The city layer is cleared in every case but refilled from its current collection value
        // only while it is enabled.
        mapView.apply {
            val cityLayerWrapper = cityLayer
            cityLayerWrapper.clear()
            if (cityLayerWrapper.isEnabled) {
                cityLayerWrapper.refresh(cityLayerWrapper.citiesCollection.value)
            }
            // Only active station layers reload. The pin cache is cleared first, so no pins built
            // under the old configuration are reused.
            stationLayers.values.forEach { stationLayer ->
                if (stationLayer.isActive) {
                    stationLayer.clear()
                    stationLayer.reload()
                }
            }
            // Every discount layer is redrawn, active or not, unlike the station layers above.
            discountLayers.values.forEach { discountsLayer ->
                discountsLayer.clearAndRedraw()
            }
        }
        // A menu that already has a height is scrolled at once. One not yet laid out gets the
        // scroll through `ScrollRunnable` on a global layout pass, when the list has a size.
        sideMenuView?.apply {
            if (height != 0) {
                findViewById<RecyclerView>(R.id.sideMenuRv).scrollBy(0, lastScroll)
            } else {
                viewTreeObserver.addOnGlobalLayoutListener(ScrollRunnable(this, lastScroll))
            }
        }
    }

    /**
     * The insets listener goes on the decor view before super. Injection runs before the
     * main-process check, so the fields are filled even when the activity finishes at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView, DecorViewInsetsListener(this))

        super.onCreate(savedInstanceState)

        diComponent.inject(this)

        // Outside the main process the activity finishes and nothing below runs, `setContentView`
        // included; onDestroy looks the map view up as nullable for this case.
        if (!Runtime.isMainProcess(this)) {
            finish()
            return
        }

        // Tablets follow the user's rotation preference, except on API level O, where the manifest
        // orientation is kept.
        if (resources.getBoolean(R.bool.isTablet) &&
            Build.VERSION.SDK_INT != Build.VERSION_CODES.O
        ) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        }

        // Both MapKit factories are initialized before `setContentView` inflates the layout that
        // holds the map view.
        MapKitFactory.initialize(this)
        DirectionsFactory.initialize(this)

        // The current configuration is applied before inflation, the same step
        // onConfigurationChanged repeats for new configurations.
        configurationUpdater.let { updater ->
            updater.update(updater.activity.resources.configuration)
        }

        setContentView(R.layout.activity_main)

        // The drawer is looked up as nullable here, so the scrim color is set only when the layout
        // has one.
        drawerLayout?.run {
            setScrimColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.colorScrimColor,
                    null
                )
            )
        }

        mapView.mapPricesProvider = mapPricesProvider
        mapView.filterConfigProvider = filterConfigProvider
        // Registers for the map taps and long taps handled by `onMapTap` and `onMapLongTap`.
        mapView.mapWindow.map.addInputListener(this)

        // On a pin tap, the station is checked for whether the current position lies inside its
        // payment radius; null is passed when the position is unknown. The tap is logged with the
        // station id, or an empty id when the station has none. A fuel station inside the radius
        // opens the order sheet directly as HAND_FROM_PAYMENT_RADIUS; anything else opens the
        // station card.
        mapView.onStationSelected = { stationPoint ->
            val location = locationManager.currentLocation()
            val containPaymentRadius = stationPoint.containsPaymentRadius(
                location?.let {
                    TankerPoint(
                        location.latitude,
                        location.longitude
                    )
                }
            )

            mainViewModel.logger.logEvent(
                Constants.Event.StationPinTap.rawValue,
                mapOf(
                    Constants.EventKey.StationId.rawValue to (stationPoint.id ?: ""),
                    Constants.Event.RadarContains.rawValue to containPaymentRadius.toString()
                )
            )

            if (
                ObjectType.getFuel(stationPoint.objectType) &&
                containPaymentRadius
            ) {
                showOrder(stationPoint, OrderView.OpenedState.HAND_FROM_PAYMENT_RADIUS, null)
            } else {
                showStation(stationPoint)
            }
        }
        mapView.pinImageUrlManager = pinImageUrlManager

        locationManager.addObserver(this)

        // Each one-shot event is reset to null after handling, so a later subscription does not
        // replay it. The null check skips the reset value itself.
        mainViewModel.closeSideMenuEvent.subscribe(this) { event ->
            if (event != null) {
                closeDrawer(true)
                mainViewModel.closeSideMenuEvent.value = null
            }
        }

        // The event is cleared before the request. When the client has no resolver, the call is
        // skipped.
        mainViewModel.requestLocationSettingsEvent.subscribe(this) {
            mainViewModel.requestLocationSettingsEvent.value = null
            locationSettingsClient.resolver?.request(this)
        }

        // An order request opens the sheet only when the current sheet is not already an order.
        // Another sheet is dismissed with false first, and a null station in the builder makes
        // showOrder return without change.
        mainViewModel.orderBuilderEvents.subscribe(this) { orderBuilder ->
            mainViewModel.orderBuilderEvents.value = null
            if (orderBuilder != null) {
                val dialog = dialogView
                if (dialog !is OrderView) {
                    dialog?.dismiss(false)
                    showOrder(orderBuilder.stationInfo?.station, OrderView.OpenedState.HAND, null)
                }
            }
        }

        // A station pushed by the radar opens an order in RADAR state only when no sheet is shown,
        // so it never replaces a sheet the user opened.
        mainViewModel.stationEvents.subscribe(this) { stationPoint ->
            mainViewModel.stationEvents.value = null

            if (stationPoint != null && dialogView == null) {
                showOrder(stationPoint, OrderView.OpenedState.RADAR, null)
            }
        }

        // Each filter-config emission calls the menu map's callback when one is set. Collection
        // runs in `lifecycleScope` and ends with the activity.
        filterConfigProvider.flow
            .onEach {
                menuMapDelegate.onFiltersChanged?.invoke()
            }
            .launchIn(lifecycleScope)

        // A station id opens the station card with a point that carries only that id. The reset to
        // null is dropped by `filterNotNull`, so it opens nothing.
        mainViewModel.stringEvents.asFlow()
            .filterNotNull()
            .onEach { stationId ->
                showStation(StationPoint().apply { id = stationId })
                mainViewModel.stringEvents.value = null
            }
            .launchIn(lifecycleScope)

        // Here the side menu is built before the main content; onConfigurationChanged builds them
        // in the opposite order.
        setupSideMenu()
        setupMainContent()

        // The hooks wrap any screen the router opens over the map. Before it opens, the drawer is
        // locked shut, the panels are hidden, and the camera position is saved before Drive mode.
        // After it closes, the steps are undone in reverse: the drawer unlocks, the keyboard
        // hides, tracking is cleared and the saved camera position returns.
        router.apply {
            onBeforeClose = {
                closeDrawer(false)
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                mainContentView?.bottomView?.hide()
                mapView.apply {
                    camera.saveCameraPosition()
                    showMode = MapWrapper.ShowMode.Drive
                }
                mainContentContainer.hide()
            }
            onAfterClose = {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                hideKeyboard(
                    this@MainActivity,
                    findFocusedView(this@MainActivity)
                )
                mainContentView?.bottomView?.show()
                mapView.apply {
                    showMode = MapWrapper.ShowMode.Ordinary
                    camera.trackStyle = MapCamera.TrackStyle.None
                    camera.restoreSavedPosition()
                }
                mainContentContainer.show()
            }
        }

        // Every station list from the view model goes to the map as soon as it is emitted, for as
        // long as the activity lives.
        mainViewModel.mapStations
            .onEach { stations ->
                mapView.updateStations(stations)
            }
            .launchIn(lifecycleScope)

        // Location updates start once either coarse or fine location is granted in a permission
        // result.
        permissionHelper.results
            .onEach { permissions ->
                if (permissions["android.permission.ACCESS_COARSE_LOCATION"] == true ||
                    permissions["android.permission.ACCESS_FINE_LOCATION"] == true
                ) {
                    locationManager.start()
                }
            }
            .launchIn(lifecycleScope)

        // Requests are queued and then sent together. Notifications are queued only from API 33
        // and only while they are off; the location pair is queued only while no location
        // permission is held.
        permissionHelper.let { helper ->
            if (!NotificationManagerCompat.from(helper.activity).areNotificationsEnabled() &&
                Build.VERSION.SDK_INT >= 33
            ) {
                helper.pendingRequests.push(arrayOf("android.permission.POST_NOTIFICATIONS"))
            }
            if (!helper.activity.hasLocationPermission()) {
                helper.pendingRequests.push(
                    arrayOf(
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION"
                    )
                )
            }
            helper.requestPermissions()
        }

        // Reports the region and zoom once at start, so the view model has a region before the
        // first camera move.
        mainViewModel.onCameraPositionChanged(
            toTankerVisibleRegion(
                mapView.mapWindow.map.visibleRegion
            ),
            map.camera.map.cameraPosition.zoom
        )

        if (settingsManager.shouldMoveToLocation()) {
            moveToMyLocation()
        }

        // After recreation, an order sheet saved by onSaveInstanceState reopens as HAND unless a
        // sheet already exists.
        if (savedInstanceState != null) {
            getMapObjectFromBundle(savedInstanceState)?.let {
                if (dialogView == null) {
                    showOrder(it, OrderView.OpenedState.HAND, null)
                }
            }
        }

        // The back callback is tied to this activity's lifecycle, so it is active only while the
        // activity is started.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        // The view model's start and stop hooks follow this screen: each start hands the map the
        // store's stations again and runs the start-up chain (refreshOnResume).
        mainViewModel.observeLifecycle(this)
    }

    override fun onDestroy() {
        // Null when onCreate closed the activity before setContentView (another process).
        val mapView = findViewById<MapWrapper?>(R.id.mapView)
        // Camera listener removal is repeated here after onStop; the map view may be null when
        // onCreate stopped early.
        mapView?.camera?.removeCameraListener(this)
        locationManager.remove(this)
        // Guarded by the map view so the lazy `MenuMap` is never created from a missing view; its
        // camera and location listeners are removed here.
        if (mapView != null) {
            val menuMap = menuMapDelegate
            menuMap.mapWrapper.mapWindow.map.removeCameraListener(menuMap)
            menuMap.locationManager.remove(menuMap)
        }
        super.onDestroy()
    }

    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Any failure reading the intent data is ignored. The link is removed from the handled set
        // before it is handled directly, so a link that comes again opens its screen again.
        runCatching {
            intent?.data?.toString()
        }.getOrNull()?.let { link ->
            val deeplinkManager = mainViewModel.deeplinkManager
            deeplinkManager.deeplinks.remove(link)
            deeplinkManager.handleDeeplink(link)
        }
    }

    /**
     * The map view and MapKit start before super, and the listeners are attached after it,
     * matching the removal order in onStop.
     */
    override fun onStart() {
        mapView.onStart()
        MapKitFactory.getInstance().onStart()

        super.onStart()

        mapView.camera.addCameraListener(this)
        mapView.camera.trackingListener = this
    }

    /**
     * Mirrors onStart: services stop first, listeners are detached, then super runs.
     */
    override fun onStop() {
        mapView.onStop()
        MapKitFactory.getInstance().onStop()

        mapView.camera.removeCameraListener(this)
        mapView.camera.trackingListener = null

        super.onStop()
    }

    /**
     * The navigator is detached here and attached again in onResumeFragments. Suspending MapKit
     * location runs while holding the location manager's lock. Any throwable is reported and
     * printed, not rethrown, so super.onPause is always reached.
     */
    override fun onPause() {
        router.removeNavigator()

        val manager = locationManager
        synchronized(manager) {
            try {
                manager.mapkitLocationManager.value.suspend()
            } catch (e: Throwable) {
                Metrica.errorReporter.reportError(e, "#LocationManager")
                e.printStackTrace()
            }
        }

        super.onPause()
    }

    /**
     * Without location permission, updates wait for the grant seen by the permission results flow
     * in onCreate.
     */
    override fun onResume() {
        super.onResume()

        if (permissionHelper.activity.hasLocationPermission()) {
            locationManager.start()
        }
    }

    /**
     * Gives the router a navigator for each resume; onPause removes it.
     */
    override fun onResumeFragments() {
        super.onResumeFragments()

        router.setNavigator(
            PermissionsViewImpl(this)
        )
    }

    /**
     * A result with request code 1002 runs the same restore path as closing the order sheet.
     */
    override fun onActivityResult(
        requestCode: Int, resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1002) {
            onRefuelDismissed()
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onTrimMemory(i: Int) {
        super.onTrimMemory(i)
        mapView.onMemoryWarning()
    }

    /**
     * Only an open order sheet's station is saved; station and filter sheets are not restored
     * after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        (dialogView as? OrderView)?.stationPoint?.let {
            outState.putSerializable("KEY_MAP_OBJECT", it)
        }
    }

    /**
     * The container is cleared before a new panel is added, so at most one panel exists, and the
     * callbacks below are set on each new instance.
     */
    private fun setupMainContent() {
        mainContentContainer.removeAllViews()

        MainContentView(
            this,
            menuMapDelegate,
            diComponent,
            mainViewModel,
        ).also { mainContentView ->
            mainContentView.onFilterClick = {
                dialogView?.dismiss(false)

                val userSettings = settingsManager.userSettings
                if (userSettings?.newFilters == true) {
                    // With the new-filters setting on, the filter screen opens through the router
                    // and `dialogView` stays null.
                    mainViewModel.router.navigateTo(EditFilter())
                } else {
                    // The older path shows the filter sheet inside the fragment container. Its
                    // `onDismiss` only clears the slot; it does not restore the saved camera
                    // position.
                    FilterView(this, null).let { filterView ->
                        filterView.onDismiss = {
                            dialogView = null
                        }

                        val filterSheet = fragmentContainer
                        val mapWrapper = mapView
                        filterView.mapWrapperRef = WeakReference(mapWrapper)
                        filterSheet.addView(filterView)
                        filterView.post {
                            filterView.show()
                        }

                        // Keep the currently visible area in view above the filter sheet
                        val camera = mapWrapper.camera
                        // The visible region is computed only while the camera's map is valid;
                        // otherwise no box is built and the camera is left as it is.
                        val cameraPosition = mapWrapper.map.cameraPosition
                        var boundingBox: BoundingBox? = null
                        if (camera.map.isValid) {
                            val region = camera.map.visibleRegion(cameraPosition)
                            boundingBox = BoundingBoxHelper.getBounds(
                                Polyline(listOf(region.topLeft, region.bottomRight))
                            )
                        }
                        // The camera position is saved before `focusBox` moves it, and the rect
                        // passed is built from the filter sheet's height reported by the SDK.
                        if (boundingBox != null) {
                            val filterHeight = filterView.tankerSdk.getViewHeight(mapWrapper.context, ViewType.FILTER)
                            val rect = ScreenRect(ScreenPoint(), ScreenPoint(0f, filterHeight.toFloat()))
                            mapWrapper.camera.saveCameraPosition()
                            mapWrapper.showMode = MapWrapper.ShowMode.Location
                            mapWrapper.camera.focusBox(boundingBox, rect)
                        }

                        dialogView = filterView
                    }
                }
            }

            mainContentView.onCompassClick = {
                moveToMyLocation()
            }

            mainContentView.onSettingsClick = {
                drawerLayout.openDrawer(GravityCompat.START)
            }

            mainContentView.onSelfLocationClick = {
                moveToMyLocation()
            }

            // An offer opens its station card only when the SDK's station cache holds that id;
            // unknown ids do nothing.
            mainContentView.onOfferClick = { stationId ->
                TankerSdk.stations.pointsById[stationId]?.let { stationPoint ->
                    showStation(stationPoint)
                }
            }

            mainContentContainer.addView(mainContentView)

            this.mainContentView = mainContentView
        }
    }

    /**
     * The container is cleared first so onConfigurationChanged and onCreate each leave exactly one
     * menu.
     */
    private fun setupSideMenu() {
        sideMenuContainer.removeAllViews()

        SideMenuView(
            this,
            layoutInflater,
            mainViewModel,
            userSettingsProvider,
            nightModeManagerProvider,
            authManager,
        ).also { menuView ->
            menuView.onDayModeClick = { isDayMode ->
                nightModeManagerProvider
                    .setNightMode(
                        if (isDayMode) {
                            NightModeManagerProvider.NightMode.No
                        } else {
                            NightModeManagerProvider.NightMode.Yes
                        }
                    )
                mainPlugin.sendParamsToFlutter()
            }

            sideMenuContainer.addView(menuView)
            sideMenuView = menuView
        }
    }

    private fun moveToMyLocation() {
        val location = locationManager.currentLocation()
        // The camera is looked up only when a location is known; otherwise it stays null and the
        // else branch runs.
        val camera = location?.let { mapView?.camera }
        if (location != null && camera != null) {
            // Zoom 17.5 is used only when the radar has a current station; otherwise no zoom is passed.
            // With no location or no map, location settings are requested instead.
            if (TankerSdkRadar.currentStation != null) {
                camera.moveToLocation(location, 17.5f)
            } else {
                camera.moveToLocation(location, null)
            }
        } else {
            locationSettingsClient.resolver?.request(this)
        }
    }

    /**
     * Reverses showOrder's setup: tracking is cleared and mode set before the saved camera
     * position is restored, the selection is dropped, the panels return and the drawer unlocks.
     */
    private fun onRefuelDismissed() {
        map.apply {
            camera.trackStyle = MapCamera.TrackStyle.None
            showMode = MapWrapper.ShowMode.Ordinary
            camera.restoreSavedPosition()
            selectStation(null)
        }
        mainContentContainer.show()
        sideMenuContainer.show()
        dialogView = null
        drawerLayout.setDrawerLockMode(
            DrawerLayout.LOCK_MODE_UNLOCKED
        )

        val model = mainViewModel
        // Clears the selection that showOrder saved under this key.
        model.savedStateHandle.set(
            "KEY_SELECTED_STATION",
            null
        )

        // The result is cleared before the review request, so one completed refuel asks for a
        // review only once.
        if (model.refuelResult is RefuelResult.Completed) {
            model.refuelResult = null
            model.requestInAppReview()
        }
    }

    /**
     * The station from `stationInfo` wins over `mapObject`. When both are null or the chosen
     * object's id is blank, nothing changes; for example `showOrder(x, HAND, info)` with
     * info.station id "" returns at once, even when x has an id.
     */
    fun showOrder(
        mapObject: MapObject?,
        openedState: OrderView.OpenedState = OrderView.OpenedState.HAND,
        stationInfo: StationInfo? = null,
    ) {
        val mapObjectFound = stationInfo?.station ?: mapObject ?: return
        val selectedObject = mapObjectFound.takeIf { !it.id.isNullOrBlank() } ?: return

        // The drawer is closed without animation and locked shut while the order is set up.
        closeDrawer(false)
        drawerLayout.setDrawerLockMode(
            DrawerLayout.LOCK_MODE_LOCKED_CLOSED
        )

        val stationId = selectedObject.id?.takeIf { !it.isBlank() } ?: return

        mainContentContainer.hide()
        sideMenuContainer.hide()

        // The camera moves only when the object has a location; without one the sheet still opens,
        // but the map stays where it is.
        val mapWrapper = map
        val safeAreaHeight = tankerSdk.getViewHeight(this, ViewType.ORDER)
        selectedObject.location?.let { location ->
            val point = location.toPoint()
            // In landscape the order sheet covers the left half of the map
            val rect = if (mapWrapper.resources.getBoolean(R.bool.isLandscape)) {
                // In landscape, the rect's first point is at half the measured width; a
                // 1200-pixel-wide map gives x = 600.
                ScreenRect(ScreenPoint(mapWrapper.measuredWidth / 2f, 0f), ScreenPoint(0f, 0f))
            } else {
                ScreenRect(ScreenPoint(), ScreenPoint(0f, safeAreaHeight.toFloat()))
            }
            mapWrapper.selectStation(selectedObject.id)
            mapWrapper.showMode = MapWrapper.ShowMode.Location
            mapWrapper.camera.focusToPoint(point, rect) {}
        }

        // Any pending selection job is cancelled before the new selection is saved under the key
        // onRefuelDismissed clears.
        val model = mainViewModel
        model.selectionJob?.cancel()
        model.registerResultListeners()
        model.savedStateHandle.set("KEY_SELECTED_STATION", selectedObject)

        // Non-electro objects get an order sheet whose dismissal runs onRefuelDismissed. Electro
        // stations open their screen through the router instead, leaving `dialogView` as it is.
        if (selectedObject.objectType != ObjectType.ElectroStation.rawValue) {
            dialogView?.dismiss(false)

            val orderView: DialogView = OrderView(
                this,
                stationId,
                selectedObject,
                openedState,
                stationInfo,
            )
            orderView.onDismiss = ::onRefuelDismissed
            fragmentContainer.addView(orderView)
            dialogView = orderView
        } else {
            mainViewModel.router.navigateTo(ElectroStationScreen(stationId))
        }
    }

    /**
     * Hides the panel views rather than their containers and dismisses the current sheet without
     * animation. The card's `onDismiss` shows the panels again.
     */
    fun showStation(stationPoint: StationPoint) {
        closeDrawer(false)
        mainContentView?.hide()
        sideMenuView?.hide()
        dialogView?.dismiss(false)
        StationView(this, locationManager, stationPoint, mapView).also { stationView ->
            stationView.onDismiss = {
                dialogView = null
                mainContentView?.show()
                sideMenuView?.show()
            }
            // Refuelling from the card opens the order with the card's station info; showOrder
            // prefers that info's station over the pin.
            stationView.willRefuel = { stationInfo ->
                showOrder(stationPoint, OrderView.OpenedState.HAND, stationInfo)
            }
            stationView.showOnMap(fragmentContainer, stationPoint)
            dialogView = stationView
        }
    }

    private fun isDrawerOpen(): Boolean {
        return drawerLayout.isDrawerOpen(GravityCompat.START)
    }

    /**
     * Only an open drawer is closed, so calling this with the drawer shut does nothing.
     */
    private fun closeDrawer(animate: Boolean) {
        if (isDrawerOpen()) {
            drawerLayout.closeDrawer(GravityCompat.START, animate)
        }
    }
}
