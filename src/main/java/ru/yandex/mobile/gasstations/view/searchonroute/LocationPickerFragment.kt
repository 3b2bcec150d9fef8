/*
 * Lets the user pick a destination by panning the map under a fixed pin, then shows fuel offers, a
 * driving route and the stations along it in a bottom sheet. Camera callbacks feed reverse address
 * search in the view model and animate the pin, the address card and the sheet. View-model
 * LiveData (mode, searchResult, targetPoint, suggestionState, cameraLiveData) drives the views and
 * the two map layers, the route and the station pins. All wiring happens in onCreate once a view
 * lifecycle owner appears. The camera listener is attached only by resetMapState and detached in
 * onDestroyView, where the shared map is also cleaned up.
 */
package ru.yandex.mobile.gasstations.view.searchonroute

import android.animation.ObjectAnimator
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import animation.AnimationEndListener
import animations.AnimationPresets
import clicks.setClickListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.yandex.mapkit.ScreenPoint
import com.yandex.mapkit.ScreenRect
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.CameraUpdateReason
import com.yandex.mapkit.map.Map
import conversions.toPoint as toMapPoint
import deeplink.DeeplinkOpener
import dependencies.AppDependencies
import extensions.toPoint
import helpers.statusBarHeight
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import livedata.observe
import metrics.dimenPx
import metrics.screenHeight
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.analytics.Analytics
import ru.elranor.android.sdk.navigator.view.views.alert.AlertDialogWrapper
import ru.elranor.android.sdk.navigator.view.views.searchonroute.SearchOnRouteFlow
import ru.elranor.ui.LockedBottomSheetBehavior
import ru.elranor.ui.uimode.TankerTextView
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.setCornerRadius
import ru.elranor.utils.extensions.setElevation
import ru.elranor.utils.extensions.show
import ru.elranor.utils.listeners.BottomSheetStateListener
import ru.yandex.mobile.gasstations.AppCore
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.view.alert.AlertUtils
import ru.yandex.mobile.gasstations.view.main.MapHostActivity
import ru.yandex.mobile.gasstations.view.map.MapPinImageLoader
import ru.yandex.mobile.gasstations.view.map.MapWrapper
import ru.yandex.mobile.gasstations.view.map.layers.DriveRoute
import ru.yandex.mobile.gasstations.view.map.layers.StationOnRouteLayer
import ru.yandex.mobile.gasstations.view.searchonroute.LocationPickerViewModel.Companion.toRouteInfo
import ru.yandex.mobile.gasstations.view.searchonroute.picker.PinView
import viewmodels.obtainViewModel
import suggestion.SuggestionState

class LocationPickerFragment : Fragment(), CameraListener {

    /**
     * 24dp in pixels: the strip of the sheet left on screen while it is slid away during a drag.
     */
    private val dp24 by lazy { requireContext().dimenPx(R.dimen.tanker_24_dp).toFloat() }

    /**
     * Bottom inset for the first camera focus, so the focused point lands above the collapsed
     * sheet rather than under it.
     */
    private val bottomDialogPeekHeight by lazy {
        requireContext().dimenPx(R.dimen.tanker_182_dp).toFloat()
    }

    /**
     * Id of the station the current route passes through. A second tap on the same station only
     * selects its list row and does not build the route again. Cleared when the user goes back to
     * picking an address.
     */
    private var selectedStationId: String? = null

    /**
     * Assigned in the onCreate observer only when the host is a MapHostActivity. Every listener
     * below reads it, so they assume that assignment has happened.
     */
    private lateinit var viewModel: LocationPickerViewModel

    /**
     * The map belongs to the host activity and outlives this fragment's view, so the layers drawn
     * on it are cleared in onDestroyView.
     */
    private val mapWrapper by lazy {
        (requireActivity() as MapHostActivity).map
    }

    private val driverRoute by lazy {
        DriveRoute(mapWrapper, lifecycleScope)
    }

    private val deepLinkOpener by lazy { DeeplinkOpener(requireContext()) }

    private val alertDialog by lazy { AlertDialogWrapper(requireContext()) }

    private val stationOnRouteLayer by lazy {
        StationOnRouteLayer(
            mapWrapper.layersProvider.driveCollection,
            requireContext(),
            lifecycleScope,
            mapWrapper.camera,
            MapPinImageLoader(
                lifecycleScope,
                requireContext(),
                AppDependencies.appComponent().pinImageUrlManager()
            )
        )
    }

    /**
     * Shown only in LocationPicker mode, and swapped with resultSearchViews by the mode observer.
     */
    private val locationViews by lazy {
        listOf(
            requireView().findViewById<ViewGroup>(R.id.addressContainer),
            requireView().findViewById<ViewGroup>(R.id.pinView)
        )
    }

    /**
     * Shown only outside LocationPicker mode: the back button and the button that returns the
     * camera to the route overview.
     */
    private val resultSearchViews by lazy {
        listOf(
            requireView().findViewById<ImageView>(R.id.backBtn),
            requireView().findViewById<ImageView>(R.id.routeIv),
        )
    }

    override fun onCameraPositionChanged(
        map: Map,
        cameraPosition: CameraPosition,
        cameraUpdateReason: CameraUpdateReason,
        finished: Boolean
    ) {
        // On every finished camera move in picker mode the address under the pin is looked up
        // again, whatever moved the camera.
        if (finished) {
            if (viewModel.mode.value == LocationPickerViewModel.Mode.LocationPicker) {
                viewModel.searchAddress(cameraPosition)
            }
        }
        // Only user gestures animate the UI. Programmatic moves such as route focusing leave the
        // pin and the sheet alone.
        if (cameraUpdateReason == CameraUpdateReason.GESTURES) {
            // A new gesture cancels a pending settle, so the UI comes back only 350 ms after the
            // last gesture ends. A drag that resumes within that time keeps everything hidden.
            searchJob?.cancel()
            if (finished) {
                searchJob = lifecycleScope.launch {
                    delay(350)
                    requireView().findViewById<PinView>(R.id.pinView).state = PinView.State.Settle
                    animateBottomDialog(true)
                    animateAddressAlpha(true)
                }
            } else {
                // While dragging, the pin shows its dragging state and the sheet and address card
                // get out of the way.
                requireView().findViewById<PinView>(R.id.pinView).state = PinView.State.Dragging
                animateBottomDialog(false)
                animateAddressAlpha(false)
            }
        }
    }

    /**
     * Non-null while a hide slide is running or has finished. animateBottomDialog skips further
     * hide requests until a show resets it to null.
     */
    private var bottomDialogAnimator: ObjectAnimator? = null

    /**
     * The show slide. A new hide cancels it so the two never fight over translationY.
     */
    private var bottomDialogTranslateAnimator: ObjectAnimator? = null

    private var addressAlphaAnimator: ObjectAnimator? = null

    /**
     * Null when the layout's behavior is not a LockedBottomSheetBehavior. Locking then does
     * nothing.
     */
    private var bottomSheetBehavior: LockedBottomSheetBehavior<FrameLayout>? = null

    /**
     * 55% of the screen height, set in onViewCreated. It is the bottom inset used when focusing on
     * a chosen target.
     */
    private var bottomSheetHeight = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer is bound to the fragment's own lifecycle, so LiveData delivers only once
        // the fragment is started. By then onViewCreated has already set bottomSheetHeight and
        // bottomSheetBehavior. It runs again for each new view.
        viewLifecycleOwnerLiveData.observe(this) { viewLifecycleOwner ->
            if (viewLifecycleOwner != null) {
                (requireActivity() as? MapHostActivity)?.let {
                    viewModel = obtainViewModel(
                        this,
                        LocationPickerViewModel::class.java,
                        LocationPickerViewModel.Companion.ViewModelFactory(
                            AppCore.mapSearch,
                            it.mapControl
                        )
                    )
                }

                val addressTv = requireView().findViewById<TankerTextView>(R.id.addressTv)
                addressTv.setClickListener {
                    // Opens search prefilled with the address shown under the pin.
                    viewModel.router.openSearch(addressTv.text?.toString())
                }

                val backIv = requireView().findViewById<AppCompatImageView>(R.id.backIv)
                backIv.setClickListener {
                    viewModel.close()
                }

                val backBtn = requireView().findViewById<ImageView>(R.id.backBtn)
                backBtn.setClickListener {
                    viewModel.close()
                }

                val routeIv = requireView().findViewById<ImageView>(R.id.routeIv)
                routeIv.setClickListener {
                    // Restores the camera saved after the route was built, which is the overview
                    // of the whole route.
                    viewModel.cameraLiveData.value = viewModel.pendingCamera
                }

                val searchOnRouteResultView =
                    requireView().findViewById<SearchOnRouteFlow>(R.id.searchFlowView)
                searchOnRouteResultView.onSearchOnRouteResult = {
                    stationOnRouteLayer.showStation(it)
                }
                // Picking an offer switches to results. If a suggestion exists, only its offer is
                // swapped and the route is kept. Otherwise setting targetPoint starts route
                // building, and the targetPoint observer then produces the suggestion.
                searchOnRouteResultView.onFuelOfferClick = { offer ->
                    viewModel.selectedOffer = offer
                    viewModel.searchJob?.cancel()
                    viewModel.mode.value = LocationPickerViewModel.Mode.SearchResults
                    viewModel.suggestionState.value?.let {
                        viewModel.suggestionState.value = it.copy(offer = offer)
                    } ?: run {
                        viewModel.searchResult.value?.let {
                            viewModel.targetPoint.value = it.point
                        }
                    }
                }
                // Offers external apps for routing to the item. Choosing one logs the app title
                // together with the item name, or "unknown" when the name is null.
                searchOnRouteResultView.onDeepLinkSearchResult = { item, deepLinks ->
                    val buttons = AlertUtils.createButtons(
                        requireContext(),
                        deepLinks,
                        deepLinkOpener
                    ) {
                        it.title?.let { title ->
                            Analytics.track(
                                Constants.Event.Search,
                                mapOf(
                                    Constants.EventKey.RouteOnApp.rawValue to title,
                                    Constants.EventKey.RouteOnAppName.rawValue to (item.name
                                        ?: Constants.EventKey.Unknown.rawValue)
                                )
                            )
                        }
                    }
                    alertDialog.show(
                        R.string.tanker_button_road,
                        buttons
                    )
                }
                // Resets to picker mode: clears the station, the route, the offer and the target.
                // It moves back to the last camera, if any, and searches the address there again.
                searchOnRouteResultView.onSearchOnRouteResultAddressClick = {
                    selectedStationId = null
                    stationOnRouteLayer.clear()
                    mapWrapper.showMode = MapWrapper.ShowMode.Location
                    viewModel.pendingCamera = null
                    viewModel.selectedOffer = null
                    viewModel.searchResult.value = null
                    viewModel.targetPoint.value = null
                    viewModel.suggestionState.value = null
                    viewModel.mode.value = LocationPickerViewModel.Mode.LocationPicker
                    viewModel.lastCamera?.let {
                        viewModel.searchAddress(it)
                        viewModel.cameraLiveData.value = it
                    }
                    driverRoute.clearRoutes()
                    searchOnRouteResultView.showFuelOffers()
                }

                searchOnRouteResultView.onStationOnRouteClick = {
                    onSearchItemClick(it.id)
                }

                // A tap on a station pin. Pins without an id are ignored.
                stationOnRouteLayer.onStationSelected = {
                    val id = it.id
                    if (id != null) {
                        if (id == selectedStationId) {
                            searchOnRouteResultView.selectRouteItemById(id)
                        } else {
                            selectedStationId = id
                            onSearchItemClick(id)
                            searchOnRouteResultView.filterResults(id)
                        }
                    }
                }

                // When another route alternative is chosen, the suggestion is rebuilt only if both
                // a search result and a current suggestion exist. The name of the result labels
                // the route.
                driverRoute.onRouteSelected = { route ->
                    stationOnRouteLayer.clear()
                    viewModel.searchResult.value?.let { searchResult ->
                        viewModel.suggestionState.value?.let { state ->
                            viewModel.mode.value = LocationPickerViewModel.Mode.SearchResults
                            viewModel.searchJob?.cancel()
                            viewModel.suggestionState.value = state.copy(
                                route = route.toRouteInfo(searchResult.name)
                            )
                        }
                    }
                }

                // Starts hidden with no animation. resetMapState reveals the sheet and address
                // once the camera is in place.
                animateBottomDialog(false)
                animateAddressAlpha(false)
                // With a point in the arguments, the camera focuses there first and the camera
                // listener is attached only afterwards. That focus move therefore does not trigger
                // the gesture logic.
                getPointFromArguments(arguments)?.let {
                    focusCamera(it.toMapPoint()) {
                        resetMapState()
                    }
                } ?: run {
                    resetMapState()
                }

                // Back in picker mode the result is cleared (null) until the address is searched again.
                observe(viewModel.searchResult, viewLifecycleOwner) {
                    addressTv.text = it?.name
                }

                // A new target focuses the map between a 64dp top inset and the sheet height, then
                // builds a route from the current location, which may be null.
                observe(viewModel.targetPoint, viewLifecycleOwner) { point ->
                    if (point == null) return@observe
                    mapWrapper.camera.focusFromUserTo(
                        point,
                        ScreenRect(
                            ScreenPoint(
                                0f,
                                requireContext().dimenPx(R.dimen.tanker_64_dp).toFloat()
                            ),
                            ScreenPoint(0f, bottomSheetHeight.toFloat())
                        )
                    )
                    // In the route callback the camera position is saved for routeIv. A suggestion
                    // is produced from the first route only if a search result and a selected
                    // offer are both present.
                    driverRoute.showRoute(
                        point,
                        AppCore.locationManager.currentLocation()?.toPoint()
                    ) { _, routes ->
                        viewModel.pendingCamera = mapWrapper.mapWindow.map.cameraPosition
                        viewModel.searchResult.value?.let { searchResult ->
                            routes.firstOrNull()?.let { route ->
                                viewModel.selectedOffer?.let {
                                    viewModel.mode.value = LocationPickerViewModel.Mode.SearchResults
                                    viewModel.searchJob?.cancel()
                                    viewModel.suggestionState.value = SuggestionState(
                                        offer = it,
                                        route = route.toRouteInfo(searchResult.name)
                                    )
                                }
                            }
                        }
                    }
                }

                // A null suggestion leaves the sheet showing whatever it already shows.
                observe(viewModel.suggestionState, viewLifecycleOwner) {
                    if (it == null) return@observe
                    searchOnRouteResultView.showState(
                        SearchOnRouteFlow.FlowState.SearchResults(
                            offer = it.offer,
                            route = it.route
                        )
                    )
                }

                observe(viewModel.mode, viewLifecycleOwner) {
                    if (it == LocationPickerViewModel.Mode.LocationPicker) {
                        locationViews.forEach { view -> view.show() }
                        resultSearchViews.forEach { view -> view.hide() }
                    } else {
                        locationViews.forEach { view -> view.hide() }
                        resultSearchViews.forEach { view -> view.show() }
                    }
                }

                observe(viewModel.cameraLiveData, viewLifecycleOwner) {
                    // Every camera value pushed by the view model, including pendingCamera from
                    // routeIv, is animated with the smooth preset.
                    mapWrapper.camera.moveWithAnimation(it, AnimationPresets.smooth)
                }

                searchOnRouteResultView.showFuelOffers()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_location_picker, container, false)
        // Top padding equal to the status bar height keeps the content below the status bar.
        rootView.setPadding(0, rootView.resources.statusBarHeight, 0, 0)
        return rootView
    }

    override fun onDestroyView() {
        // Removing the listener first stops camera callbacks from reaching a fragment with no
        // view. Cancelling searchJob stops the delayed settle from calling requireView after the
        // view is gone.
        mapWrapper.camera.removeCameraListener(this)
        bottomDialogAnimator?.cancel()
        bottomDialogTranslateAnimator?.cancel()
        addressAlphaAnimator?.cancel()
        searchJob?.cancel()
        stationOnRouteLayer.clear()
        driverRoute.clearRoutes()
        alertDialog.dismiss()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bottomSheetView = requireView().findViewById<FrameLayout>(R.id.bottomSheetContentView)
        val behavior = BottomSheetBehavior.from(bottomSheetView).apply {
            addBottomSheetCallback(
                BottomSheetStateListener {
                    // Swiping the sheet fully away closes the picker.
                    if (it == BottomSheetBehavior.STATE_HIDDEN) {
                        viewModel.close()
                    }
                }
            )
        }
        bottomSheetBehavior = behavior as? LockedBottomSheetBehavior<FrameLayout>

        requireView().findViewById<FrameLayout>(R.id.bottomSheetContentView)
            .setCornerRadius(R.dimen.tanker_contanier_radius_new)
        requireView().findViewById<FrameLayout>(R.id.bottomSheetContentView)
            .setElevation(R.dimen.tanker_shop_elevation)


        requireView().findViewById<ConstraintLayout>(R.id.addressContainer)
            .setElevation(R.dimen.tanker_card_elevation)
        requireView().findViewById<ImageView>(R.id.backBtn)
            .setElevation(R.dimen.tanker_shop_elevation)
        requireView().findViewById<ImageView>(R.id.routeIv)
            .setElevation(R.dimen.tanker_shop_elevation)
        requireView().findViewById<FrameLayout>(R.id.bottomSheetContentView).run {
            // For example, a 2000 px screen gives a 1100 px sheet. Setting the height directly
            // fixes the sheet size regardless of its content.
            bottomSheetHeight = (view.context.screenHeight * 0.55).toInt()
            layoutParams.height = bottomSheetHeight
        }
        // Ties the dialog to the activity's lifecycle.
        alertDialog.bindLifecycle(requireActivity())
    }

    private fun animateAddressAlpha(show: Boolean) {
        if (show) {
            val addressContainer = requireView().findViewById<ConstraintLayout>(R.id.addressContainer)
            // Fades in from the current alpha, not from 0, so a fade cut off midway resumes
            // smoothly. The 250 ms start delay lets the sheet begin moving first.
            addressAlphaAnimator = ObjectAnimator.ofFloat(
                addressContainer,
                View.ALPHA,
                addressContainer.alpha,
                1f
            ).apply {
                startDelay = 250
                duration = 250
                start()
            }
        } else {
            // Hiding is instant: any fade in progress stops and the card becomes fully
            // transparent.
            addressAlphaAnimator?.cancel()
            requireView().findViewById<ConstraintLayout>(R.id.addressContainer).alpha = 0f
        }
    }

    private fun animateBottomDialog(show: Boolean) {
        requireView().findViewById<FrameLayout>(R.id.bottomSheetContentView).let {
            if (show) {
                // Clearing the hide animator re-enables the next hide request. The sheet is
                // unlocked only when the slide back to 0 ends, so it cannot be dragged
                // mid-animation.
                bottomDialogAnimator?.cancel()
                bottomDialogAnimator = null
                ObjectAnimator
                    .ofFloat(it, View.TRANSLATION_Y, 0f)
                    .apply {
                        addListener(
                            AnimationEndListener {
                                bottomSheetBehavior?.locked = false
                            }
                        )
                        bottomDialogTranslateAnimator = this
                        start()
                    }
            } else if (bottomDialogAnimator == null) {
                // The visible height of the sheet decides how far to slide it. A zero height means
                // it is already off screen, so nothing happens.
                val globalRect = Rect()
                it.getGlobalVisibleRect(globalRect)
                if (globalRect.height() > 0) {
                    bottomDialogTranslateAnimator?.cancel()
                    bottomSheetBehavior?.locked = true
                    // Slides the sheet down by its visible height minus 24dp. For example, 1100 px
                    // visible with 24dp = 72 px at 3x density gives 1028 px, leaving a 72 px
                    // strip. The sheet is locked first so the user cannot drag it while hidden.
                    bottomDialogAnimator = ObjectAnimator.ofFloat(
                        it,
                        View.TRANSLATION_Y,
                        globalRect.height() - dp24
                    ).apply { start() }
                }
            }
        }
    }

    /**
     * The delayed settle coroutine from onCameraPositionChanged. It runs in the fragment's
     * lifecycleScope, so onDestroyView cancels it explicitly.
     */
    private var searchJob: Job? = null

    private fun onSearchItemClick(id: String) {
        // Only stations already drawn on the layer can be found. An unknown id, or a station
        // without a location, does nothing.
        val point =
            stationOnRouteLayer.holders.firstOrNull { it.station.id == id }?.station?.location?.toMapPoint()
        point?.let {
            selectedStationId = id
            // Building a route through the station needs a target. Without targetPoint the station
            // is only recorded as selected.
            viewModel.targetPoint.value?.let { targetPoint ->
                driverRoute.showViaRoute(
                    targetPoint,
                    AppCore.locationManager.currentLocation()?.toPoint(),
                    listOf(point)
                ) { routes ->
                    mapWrapper.camera.focusToPointWithZoomOut(point)
                    // The first returned route is passed without a name; it only updates the
                    // station's distance in the list.
                    routes.firstOrNull()?.let { route ->
                        requireView().findViewById<SearchOnRouteFlow>(R.id.searchFlowView)
                            .updateStationDistance(route.toRouteInfo(null))
                    }
                }
            }
        }
    }

    private fun resetMapState() {
        // Reads the map's current camera so the address under the pin can be searched without
        // waiting for a camera move.
        val point = with (mapWrapper) { mapWindow.map.cameraPosition }
        viewModel.apply {
            if (mode.value == LocationPickerViewModel.Mode.LocationPicker) {
                searchAddress(point)
            }
        }
        // Attached here, so gesture handling starts only after any initial focus has finished.
        mapWrapper.camera.addCameraListener(this)
        animateBottomDialog(true)
        animateAddressAlpha(true)
    }

    private fun focusCamera(point: Point, onFinish: (Boolean) -> Unit) {
        // Focuses between a 64dp top inset and the collapsed sheet's peek height. onFinish
        // receives the Boolean passed back by the camera.
        mapWrapper.camera.focusToPoint(
            point,
            ScreenRect(
                ScreenPoint(
                    0f,
                    requireContext().dimenPx(R.dimen.tanker_64_dp).toFloat()
                ),
                ScreenPoint(0f, bottomDialogPeekHeight)
            ),
            onFinish
        )
    }

    private fun focusCameraToPoint(point: Point) {
        focusCamera(point) { }
    }

    companion object {

        /**
         * Argument key for the point to focus on when the picker opens.
         */
        private const val KEY_POINT = "KEY_POINT"

        private fun getPointFromArguments(arguments: Bundle?): ru.elranor.android.sdk.navigator.models.data.Point? {
            // From API 33 (Tiramisu) the typed getSerializable overload is used; older versions
            // use the untyped call with a cast. A missing key or a value of another type gives
            // null, and the caller then resets the map where it already is.
            val serializable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments?.getSerializable(KEY_POINT, ru.elranor.android.sdk.navigator.models.data.Point::class.java)
            } else {
                arguments?.getSerializable(KEY_POINT) as? ru.elranor.android.sdk.navigator.models.data.Point
            }
            return serializable as? ru.elranor.android.sdk.navigator.models.data.Point

        }
    }
}
