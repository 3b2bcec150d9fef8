/*
 * A bottom-sheet dialog for a single station that hosts the SDK's StationFlowView. It also
 * registers itself as TankerSdk's analyticsTracker to receive the flow's callbacks. showOnMap
 * saves the camera, highlights the station and attaches the view. It then either builds a route to
 * the station or just centres on it. Attaching expands the sheet and creates the deeplink and
 * alert helpers, and detaching releases them. Only a finished dismiss restores the saved camera
 * and clears the highlight.
 */
package ru.yandex.mobile.gasstations.view.station

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.view.ViewGroup
import ru.elranor.android.sdk.navigator.api.AnalyticsTracker as StationCallbacks
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.yandex.mapkit.ScreenPoint
import com.yandex.mapkit.ScreenRect
import deeplink.DeeplinkOpener
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.Point
import ru.elranor.android.sdk.navigator.models.data.StationPoint
import ru.elranor.android.sdk.navigator.models.data.ViewType
import ru.elranor.android.sdk.navigator.models.response.StationInfo
import ru.elranor.android.sdk.navigator.view.views.alert.AlertDialogWrapper
import ru.elranor.android.sdk.navigator.view.views.station.StationFlowView
import ru.elranor.ui.LockedBottomSheetBehavior
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.services.location.LocationManager
import ru.yandex.mobile.gasstations.view.alert.AlertUtils
import ru.yandex.mobile.gasstations.view.dialog.DialogView
import ru.yandex.mobile.gasstations.view.map.MapCamera
import ru.yandex.mobile.gasstations.view.map.MapWrapper

@SuppressLint("ViewConstructor")
class StationView(
    context: Context,
    private val locationManager: LocationManager,
    station: StationPoint,
    private val mapWrapper: MapWrapper,
) : DialogView(context, null), StationCallbacks {

    /**
     * Called with the station info when the flow reports it; by default it does nothing.
     */
    var willRefuel: (StationInfo) -> Unit = {}

    private var routeAlertHelper: DeeplinkOpener? = null

    private var alertDialog: AlertDialogWrapper? = null

    init {
        // A station without an id gets no content and does not register as the tracker.
        station.id?.let { id ->
            TankerSdk.analyticsTracker = this
            setContent(
                StationFlowView(
                    TankerSdk.themeConfig.themedContext(context),
                    id,
                )
            )
        }
    }

    override fun dismiss(finished: Boolean) {
        super.dismiss(finished)
        // onStationInfo dismisses with false, so in that case the route, camera and selection stay
        // as they are for the refuel step.
        if (finished) {
            mapWrapper.camera.trackStyle = MapCamera.TrackStyle.None
            mapWrapper.showMode = MapWrapper.ShowMode.Ordinary
            mapWrapper.camera.restoreSavedPosition()
            mapWrapper.selectStation(null)
        }
    }

    fun showOnMap(group: ViewGroup, station: StationPoint) {
        // Returns before touching the map. A missing location instead returns after the view is
        // added, leaving the sheet shown without any camera move.
        station.id ?: return

        mapWrapper.camera.saveCameraPosition()
        mapWrapper.selectStation(station.id)
        group.addView(this)

        val point = station.location?.let { com.yandex.mapkit.geometry.Point(it.lat, it.lon) } ?: return

        // Zero-width rect whose height is the station view height reported by the SDK. It is
        // passed to both camera calls and rebuilt on each call.
        fun screenRect() = ScreenRect(
            ScreenPoint(),
            ScreenPoint(
                0f,
                tankerSdk.getViewHeight(mapWrapper.context, ViewType.STATION).toFloat(),
            )
        )

        // Straight-line distance from the user to the station. Without a current location it is 0,
        // which fails the payment-radius check below and leads to plain centring.
        val distanceMeters = locationManager.currentLocation()?.let {
            FloatArray(1).also { results ->
                Location.distanceBetween(it.latitude, it.longitude, point.latitude, point.longitude, results)
            }.first()
        } ?: 0f

        // Nearby stations outside the payment area get a route; otherwise the camera just centers on the station
        if (
            distanceMeters < 35000f &&
            distanceMeters > (station.paymentRadius ?: 0.0) &&
            locationManager.currentLocation()?.let { station.containsPolygon(Point(it.latitude, it.longitude)) } != true
        ) {
            // For example, a user 10 km away, with a payment radius of 100 and outside the station
            // polygon, gets a route. At 40 km, or inside the radius or polygon, the camera only
            // centres.
            mapWrapper.showMode = MapWrapper.ShowMode.Route
            mapWrapper.camera.focusFromUserTo(
                point,
                screenRect(),
                {
                    // The route is drawn only in the callback, after the camera has moved from the
                    // user to the station.
                    MapWrapper.showRoute(mapWrapper, point)
                },
            )
        } else {
            mapWrapper.showMode = MapWrapper.ShowMode.Location
            mapWrapper.camera.focusToPoint(
                point,
                screenRect(),
            )
        }
    }

    override fun onStationInfo(info: StationInfo) {
        dismiss(false)
        willRefuel(info)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Both helpers are created per attach; showRoutes does nothing until this has run.
        routeAlertHelper = DeeplinkOpener(context)
        alertDialog = AlertDialogWrapper(context).apply { attach(this@StationView) }

        behavior?.skipCollapsed = false
        behavior?.locked = false
        // Posted so the expansion runs on a later loop pass instead of during the attach itself.
        post { behavior?.state = BottomSheetBehavior.STATE_EXPANDED }
    }

    override fun onDetachedFromWindow() {
        alertDialog?.release()
        // Clears the global tracker set in init, so callbacks stop reaching a detached view.
        TankerSdk.analyticsTracker = null
        super.onDetachedFromWindow()
    }

    override fun onPlaceholder() {
    }

    override fun showRoutes(info: StationInfo) {
        // Null or empty route lists show no dialog; otherwise each route becomes a button that
        // opens through the deeplink helper.
        info.routes?.takeIf { it.isNotEmpty() }?.also { routes ->
            routeAlertHelper?.let { routeAlertHelper ->
                val buttons = AlertUtils.createButtons(context, routes, routeAlertHelper)
                alertDialog?.show(
                    R.string.tanker_button_road,
                    buttons,
                )
            }
        }
    }

    override fun onClose() {
        // Hiding the sheet is the only reaction; any cleanup relies on the dialog's own hide
        // handling.
        behavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    override fun onMessage(message: String) {
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
