package ru.elranor.android.sdk.navigator.api

import ru.elranor.android.sdk.navigator.models.response.StationInfo

/** The host's map plugin that the SDK keeps while the map is up (TankerSdk.router). */
interface RouterHolder

/** The host's order sheet (TankerSdk.closeable): closed when an order ends, held open while fuel flows. */
fun interface CloseHandler {
    fun close()

    /** Lets the user drag the sheet, or holds it where it is. */
    fun setScrollEnabled(aBoolean: Boolean) {}

    /** Whether the user may close the sheet now (not while fuel is being dispensed). */
    fun setDismissAllowed(dismissAllowed: Boolean) = setScrollEnabled(dismissAllowed)
}

/**
 * The host's station card (TankerSdk.analyticsTracker): it takes the station to refuel at, builds a
 * route to it, opens its store, and closes the card.
 */
interface AnalyticsTracker {
    /** The user chose to refuel at the station. */
    fun onStationInfo(info: StationInfo) {}

    fun showRoutes(info: StationInfo) {}

    fun openRoute(stationInfo: StationInfo) = showRoutes(stationInfo)

    fun openStore(storeId: String) {}

    /** Non-null when the host opened the store itself. */
    fun onStoreSelected(storeId: String): Unit? = null

    /** Non-null when the host can build routes. */
    fun enableRoute(): Unit? = Unit

    fun onClose() {}

    fun onMessage(message: String) {}

    fun onPlaceholder() {}
}

/** The host's support chat (TankerSdk.locationStore): offered in the support chooser when enabled. */
interface LocationStore {
    fun isChatEnabled(): Boolean
    fun chatScreen(): com.github.terrakok.cicerone.Screen?
}

/** The host's store of its session (TankerSdk.sessionStore). */
open class SessionStore

/** The host's view of the SDK state (TankerSdk.viewState). */
interface ViewState
