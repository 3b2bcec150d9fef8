/*
 * Bridges MapKit location updates to app observers and a state flow, with an optional debug
 * position that overrides real fixes. A lazily created MapKit manager, with this object as its
 * listener, feeds onLocationUpdated. That method converts each fix to an Android Location, stores
 * it, and pushes it to observers and locationFlow. The debug override is read from debug settings
 * and is only allowed for users with the developer preference or the isBetaTester or isYandexoid
 * credential flags. Settings changes re-evaluate the override, and sign-in, sign-out and
 * non-success auth states clear and rebuild it; start must be called for real updates to begin.
 */
package ru.yandex.mobile.gasstations.services.location

import android.location.Location
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.location.FilteringMode
import com.yandex.mapkit.location.LocationListener
import com.yandex.mapkit.location.LocationStatus
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import observers.LocationObserver
import ru.yandex.mobile.gasstations.data.auth.AuthManager
import ru.yandex.mobile.gasstations.services.metrica.Metrica
import ru.yandex.mobile.gasstations.services.settings.SettingsManager
import ru.yandex.mobile.gasstations.services.settings.UserSettingsProvider
import scope.ApplicationScope
import auth.AuthState
import ui.DefaultUiCameraModeViewImpl
import ru.elranor.android.sdk.navigator.utils.ObserverList
import kotlinx.coroutines.flow.MutableStateFlow

class LocationManager(
    authManager: AuthManager,
    koinScopeComponentHolder: ApplicationScope,
    private val settingsProvider: UserSettingsProvider,
    private val debugSettings: SettingsManager
) : ObserverList<LocationObserver>(), DefaultUiCameraModeViewImpl, LocationListener {

    private var lastLocation: Location? = null
    private var debugLocation: Location? = null

    val locationFlow =
        MutableStateFlow<Location?>(null)

    /**
     * This is lazy, so the MapKit manager is created and subscribed only on the first access to
     * value, which start makes.
     */
    val mapkitLocationManager =
            lazy {
                MapKitFactory.getInstance().createLocationManager().apply {
                    subscribeForLocationUpdates(
                        0.0,
                        100L,
                        0.0,
                        false,
                        FilteringMode.ON,
                        this@LocationManager
                    )
                }
            }

    init {
        settingsProvider.add(this)

        debugSettings.changes
            .filter { it is SettingsManager.SettingsState.DebugLocationChanged }
            .onEach { applyDebugLocation() }
            .launchIn(koinScopeComponentHolder.coroutineScope())
        // Any auth state other than a successful sign-in drops the debug location
        authManager.observeAccountState()
            .filter { it !is AuthState.AuthSuccess }
            .onEach { reset() }
            .launchIn(koinScopeComponentHolder.coroutineScope())
    }

    override fun onSignedIn() {
        reset()
    }

    override fun onSignedOut() {
        reset()
    }

    override fun onLocationUpdated(location: com.yandex.mapkit.location.Location) {
        // A debug location, when set, replaces the real one
        val actualLocation = debugLocation ?: Location("gps").apply {
            latitude = location.position.latitude
            longitude = location.position.longitude
            accuracy = (location.accuracy ?: 0.0).toFloat()
            bearing = (location.heading ?: 0.0).toFloat()
            speed = (location.speed ?: 0.0).toFloat()
            time = location.absoluteTimestamp
        }
        // The very first stored fix triggers onAuthorizationStatusChanged before the regular
        // onLocationChanged. Because actualLocation may be the debug location, lastLocation also
        // holds that override while one is set.
        val initialLocation = lastLocation == null
        lastLocation = actualLocation
        if (initialLocation) {
            notifyObservers { it.onAuthorizationStatusChanged() }
        }
        notifyObservers { it.onLocationChanged(actualLocation) }

        locationFlow.value = actualLocation
    }

    override fun onLocationStatusUpdated(locationStatus: LocationStatus) {
    }

    /**
     * Returns the override when set, otherwise the last stored fix, or null before any fix
     * arrives.
     */
    fun currentLocation() = debugLocation ?: lastLocation

    /**
     * Clears the override and then rebuilds it from the current settings and credentials, so it
     * survives only if it is still permitted and configured.
     */
    fun reset() {
        setDebugLocation(null)
        applyDebugLocation()
    }

    fun addObserver(observer: LocationObserver) {
        add(observer)
        // Replays the current position to the new observer at once, so it does not wait for the
        // next fix.
        currentLocation()?.let(observer::onLocationChanged)
    }

    fun setDebugLocation(location: Location?) {
        debugLocation = location
        // When the override is cleared, observers are re-notified with the last stored fix;
        // nothing is sent if neither value exists.
        val actualLocation = debugLocation ?: lastLocation
        actualLocation?.let { current ->
            notifyObservers { it.onLocationChanged(current) }
        }
    }

    fun applyDebugLocation(): Boolean {
        if (debugSettings.isDebugEnabled()) {
            val isDeveloper = settingsProvider.preferences.getBoolean(
                "isDeveloper", false
            ) || (settingsProvider.settingsHolder.getCredential()?.run { isBetaTester || isYandexoid } ?: false)
            if (isDeveloper) {
                val debugLatitude = debugSettings.preferences
                    .getFloat("debugLatitude", 0f)
                    .toDouble()
                val debugLongitude = debugSettings.preferences
                    .getFloat("debugLongitude", 0f)
                    .toDouble()
                // Zero is the stored default, so a coordinate of exactly 0 counts as unset. For
                // example, latitude 55.7 with longitude 0 clears the override and returns false.
                if (debugLatitude != 0.0 && debugLongitude != 0.0) {
                    val debugLocation = Location("passive")
                    debugLocation.latitude = debugLatitude
                    debugLocation.longitude = debugLongitude

                    setDebugLocation(debugLocation)
                    return true
                } else {
                    setDebugLocation(null)
                    return false
                }
            }
        }
        // Reached when debug is disabled, or when the user has neither the developer preference
        // nor either credential flag; any previous override is dropped.
        setDebugLocation(null)
        return false
    }

    @Synchronized
    fun start() {
        try {
            // When an override is applied this returns early, so MapKit updates are not resumed
            // and onLocationUpdatesStarted is not sent.
            if (applyDebugLocation()) return

            mapkitLocationManager.value.resume()
            notifyObservers { it.onLocationUpdatesStarted() }
        } catch (t: Throwable) {
            Metrica.errorReporter.reportError(t, "#LocationManager")
            t.printStackTrace()
        }
    }
}
