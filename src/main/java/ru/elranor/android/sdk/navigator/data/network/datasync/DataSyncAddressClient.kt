/*
 * Fetches a device's saved addresses with one revision request and keeps only the common-address
 * records, each converted to AddressInfo.
 */
package ru.elranor.android.sdk.navigator.data.network.datasync

import ru.elranor.android.sdk.navigator.data.network.datasync.api.DataSyncApiService
import ru.elranor.android.sdk.navigator.data.network.datasync.dto.AddressInfo
import ru.elranor.android.sdk.navigator.data.network.datasync.dto.DataSync
import ru.elranor.android.sdk.navigator.data.network.datasync.dto.toAddressInfo

internal class DataSyncAddressClient(private val api: DataSyncApiService) {

    suspend fun getFavoritesAddresses(deviceId: String): List<AddressInfo>? {
        // Any exception thrown by the request makes the method return null instead of propagating.
        val response = runCatching {
            api.getRevision(
                deviceId,
                ".ext.profile@addresses",
                "common_addresses"
            )
        }.getOrElse { return null }

        // A null response, records or items also yields null; items the converter turns into null
        // are dropped, so an empty list is possible.
        return response
            ?.records
            ?.items
            ?.filter {
                it.collectionId == DataSync.Collection.CommonAddresses
            }
            ?.mapNotNull { it.toAddressInfo() }
    }
}
