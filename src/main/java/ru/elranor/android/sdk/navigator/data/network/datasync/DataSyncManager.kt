/*
 * Holds one shared API service and builds each client lazily on first access, so both clients
 * reuse that one service.
 */
package ru.elranor.android.sdk.navigator.data.network.datasync

import ru.elranor.android.sdk.navigator.data.network.datasync.api.DataSyncApiService

internal object DataSyncManager {

    private val dataSyncApi = lazy { DataSyncApiService() }

    private val carManager = lazy {
        DataSyncCarClient(
            dataSyncApi.value
        )
    }

    /**
     * Exposed as the Lazy itself, so callers read addressManager.value, unlike the car client,
     * which getCarClient unwraps.
     */
    val addressManager = lazy {
        DataSyncAddressClient(
            dataSyncApi.value
        )
    }

    fun getCarClient() : DataSyncCarClient {
        return carManager.value
    }
}
