/*
 * Builds the data behind a station card. loadStation takes the station from the repository and
 * adds two extras: the payment-account info and the first goods store. It adds these only for
 * accounts that pass isTaximeterAccess, and a failure in either extra leaves it null. Subclasses
 * expose the card through stationId, state and order, and drive it with load, reload and reset.
 */
package ru.elranor.android.sdk.navigator.services.station

import ru.elranor.android.sdk.navigator.services.client.TankerPublicClientApi as StationApi
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProvider
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAuthType
import ru.elranor.android.sdk.navigator.data.repository.StationRepository
import ru.elranor.android.sdk.navigator.models.data.StoreInfo
import ru.elranor.android.sdk.navigator.models.response.StationInfo
import ru.elranor.android.sdk.navigator.models.response.TaximeterResponse
import kotlinx.coroutines.flow.Flow
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder

abstract class StationService internal constructor(
    val clientApi: StationApi,
    internal val stationRepository: StationRepository
) {

    /**
     * This is fixed to the AuthProviderImpl object and is not a constructor parameter, so every
     * subclass shares the same account source.
     */
    val authProvider: AuthProvider = AuthProviderImpl

    // Taximeter accounts, or any account while the SDK is in debug mode
    fun isTaximeterAccess(): Boolean =
        authProvider.account?.tokenType == TankerSdkAuthType.Taximeter || TankerSdk.isDebugMode

    /**
     * The three loads run one after another. A failure in getStationInfo propagates to the caller,
     * while the two extras come back as null instead, so the copy keeps the station's own fields
     * and only replaces these two.
     */
    suspend fun loadStation(stationId: String): StationInfo {
        val stationInfo = stationRepository.getStationInfo(stationId)
        val taximeterResponse = loadYaProAccountInfo()
        val storeInfo = loadStoreInfo(stationId)
        return stationInfo.copy(
            yaProAccountInfo = taximeterResponse,
            storeInfo = storeInfo
        )
    }

    suspend fun loadStoreInfo(stationId: String): StoreInfo? {
        if (!isTaximeterAccess()) return null
        // Any exception from getGoodsStores becomes null, and so does an empty list; otherwise
        // only the first store is used.
        return kotlin.runCatching { clientApi.getGoodsStores(stationId) }.getOrNull()?.firstOrNull()
    }

    suspend fun loadYaProAccountInfo(): TaximeterResponse? {
        if (!isTaximeterAccess()) return null
        // An exception from getPaymentAccountInfo becomes null, just as a missing taximeter access
        // does.
        return kotlin.runCatching { clientApi.getPaymentAccountInfo() }.getOrNull()
    }

    /** The station of the card shown (the last one loaded, or the station of the order under way). */
    abstract val stationId: String?

    /** The station card's state: nothing, loading, the station as a new order, or the error. */
    abstract val state: Flow<State>

    abstract val order: OrderBuilder?

    abstract fun reload()

    abstract fun load(stationId: String, needPlayingAnnotation: Boolean?)

    abstract fun reset()

    /**
     * Success wraps the OrderBuilder that is also exposed as order, and Error keeps the failure so
     * it can be shown.
     */
    sealed class State {
        object Empty : State()
        object Loading : State()
        data class Success(val orderBuilder: OrderBuilder) : State()
        data class Error(val error: Throwable) : State()
    }
}
