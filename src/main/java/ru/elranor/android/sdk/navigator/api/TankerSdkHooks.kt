package ru.elranor.android.sdk.navigator.api

import ru.elranor.android.sdk.navigator.models.data.StoreInfo
import ru.elranor.android.sdk.navigator.models.response.StationInfo

/** The host's map plugin that the SDK keeps while the map is up (TankerSdk.router). */
interface RouterHolder

/** Closes the host's order sheet when an order ends (TankerSdk.closeable). */
fun interface CloseHandler {
    fun close()
}

/** Lets the host build a route to a station or open its store (TankerSdk.analyticsTracker). */
interface AnalyticsTracker {
    fun openRoute(stationInfo: StationInfo)
    fun openStore(storeInfo: StoreInfo)
    fun enableRoute(): Unit?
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
