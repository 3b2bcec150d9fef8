/*
 * Keeps the user's cars in a remote data-sync table and caches the last snapshot together with its
 * revision. getCars reuses that cache while the server reports no deltas since the cached
 * revision, and otherwise reloads. A missing table is created and then read again. saveCar and
 * removeCar each read a fresh snapshot, check it for a duplicate or for the target record, and
 * then send a one-record change against that snapshot's revision. The account-state collector and
 * successful changes both clear cachedCar, so it is shared between coroutines.
 */
package ru.elranor.android.sdk.navigator.data.network.datasync

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import retrofit2.Response
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.data.network.datasync.api.DataSyncApiService
import ru.elranor.android.sdk.navigator.data.network.datasync.api.DataSyncError
import ru.elranor.android.sdk.navigator.data.network.datasync.dto.CarData
import ru.elranor.android.sdk.navigator.data.network.datasync.dto.CarInfo
import ru.elranor.android.sdk.navigator.data.network.datasync.dto.DataSync
import ru.elranor.android.sdk.navigator.data.network.datasync.dto.toCarInfo
import ru.elranor.android.sdk.navigator.data.network.datasync.dto.toRecord
import ru.elranor.android.sdk.navigator.utils.DateFormatter

internal class DataSyncCarClient(
    private val api: DataSyncApiService,
) {

    private val idGenerator = DateFormatter
    private val authProvider = AuthProviderImpl

    /**
     * Snapshot last returned by getCars; null means the next getCars call must load from the
     * server.
     */
    private var cachedCar: CarData? = null

    init {
        // Any account change invalidates the cached cars.
        AuthProviderImpl
            .accountState
            .onEach {
                cachedCar = null
            }
            .launchIn(TankerSdk.navigator.scopes)
    }

    /**
     * Reads the whole table, keeps only records of the cars collection and skips records that
     * toCarInfo maps to null, so info can be shorter than items. The revision comes from the same
     * response.
     */
    private suspend fun revision(token: String): CarData {
        val response = api.getRevision(
            token,
            ".ext.maps_common@ynavicarinfo",
            "cars",
        )
        val cars = response
            .records
            .items
            .filter { it.collectionId == DataSync.Collection.Cars }
            .mapNotNull(DataSync.Response.TableResponse::toCarInfo)
        return CarData(
            info = cars,
            revision = response.revision,
        )
    }

    // Returns the cached cars unless the table has changed since their revision.
    suspend fun getCars(
        token: String
    ): CarData {
        cachedCar ?.let {
            try {
                val deltas =
                    api.getTableDeltas(
                        token,
                        it.revision,
                        ".ext.maps_common@ynavicarinfo",
                    )
                // Any nonzero total, such as one change since revision 7, causes a full reload;
                // the deltas themselves are never applied to the cache.
                if (deltas.total != 0) {
                    cachedCar = null
                    return loadCarData(token)
                        .also { data ->
                            cachedCar = data
                        }
                } else {
                    return it
                }
            } catch (error: DataSyncError.ResourceNotFound) {
                // The table is gone, so the cache is dropped and an empty table is created before
                // the data is read.
                cachedCar = null
                api.createTable(
                    token,
                    ".ext.maps_common@ynavicarinfo",
                )
                return loadCarData(token)
                    .also { data ->
                        cachedCar = data
                    }
            }
        } ?: run {
            // Reached only when nothing is cached: loads the data, creating the table if needed,
            // and caches it.
            return loadCarData(token)
                .also {
                    cachedCar = it
                }
        }
    }

    private suspend fun changeRequest(
        token: String,
        revision: Int,
        request: DataSync.ChangeRequest
    ): Response<Unit> {
        val response = api.change(
            token,
            ".ext.maps_common@ynavicarinfo",
            revision,
            request,
        )
        if (response.isSuccessful) {
            // Only a successful change invalidates the cache; a failed response leaves it as it
            // was.
            cachedCar = null
        }
        return response
    }

    suspend fun saveCar(car: CarInfo) {
        // A missing or blank token fails before any network call.
        val token = authProvider.account?.token
            ?.takeIf { it.isNotBlank() }
            ?: throw DataSyncError.AuthError
        val carData = loadCarData(token)
        // An existing record counts as a duplicate when its non-null vehicle id or its non-null
        // number equals the new car's value.
        val carInfo = carData.info.find {
            (it.autoRuVehicleId != null && it.autoRuVehicleId == car.autoRuVehicleId) ||
                (it.number != null && it.number == car.number)
        }
        if (carInfo != null) {
            throw DataSyncError.CarAlreadyAdded
        }
        // The change is checked against the revision just read, and the current timestamp becomes
        // the id of the new record.
        changeRequest(
            token = token,
            revision = carData.revision,
            request = DataSync.ChangeRequest(
                changes = listOf(
                    car.toRecord(
                        change = DataSync.ChangeType.Set,
                        id = idGenerator.timestamp(),
                    )
                ),
            ),
        ) ?: throw DataSyncError.CarAlreadyAdded
    }

    suspend fun removeCar(car: CarInfo) {
        val token = authProvider.account?.token
            ?.takeIf { it.isNotBlank() }
            ?: throw DataSyncError.AuthError
        val carData = loadCarData(token)
        // Only recordId is compared; if it is absent, ResourceNotFound is thrown and no change is
        // sent.
        carData.info.find {
            it.recordId == car.recordId
        } ?: throw DataSyncError.ResourceNotFound
        changeRequest(
            token = token,
            revision = carData.revision,
            request = DataSync.ChangeRequest(
                changes = listOf(
                    car.toRecord(
                        change = DataSync.ChangeType.Delete,
                        id = idGenerator.timestamp(),
                    )
                ),
            ),
        ) ?: throw DataSyncError.ResourceNotFound

    }

    /**
     * If the table does not exist, it is created and read exactly once more; an error from that
     * second read propagates.
     */
    private suspend fun loadCarData(token: String): CarData {
        return try {
            revision(token)
        } catch (error: DataSyncError.ResourceNotFound) {
            api.createTable(
                token,
                ".ext.maps_common@ynavicarinfo",
            )
            revision(token)
        }
    }

}
