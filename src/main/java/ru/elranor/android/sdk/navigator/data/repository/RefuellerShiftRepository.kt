/*
 * Turns refueller shift calls on ClientApi into session and station results, and throws when none
 * comes back. Each method reads the body only from a successful response. Otherwise a 400 maps to
 * a specific RefuellerShiftException and any other failure goes to apiExceptionHandler. The
 * default arguments read TankerSdk.sdkComponent when the repository is constructed.
 */
package ru.elranor.android.sdk.navigator.data.repository

import ru.elranor.android.sdk.navigator.data.network.exception.ApiExceptionHandler
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.network.exception.RefuellerShiftException
import ru.elranor.android.sdk.navigator.models.data.RefuellerShift
import ru.elranor.android.sdk.navigator.services.client.ClientApi

class RefuellerShiftRepository(
    private val clientApi: ClientApi = TankerSdk.sdkComponent.clientApi,
    private val apiExceptionHandler: ApiExceptionHandler = ApiExceptionHandler()
) {

    suspend fun currentSession(sessionId: String, lat: Double, lon: Double): RefuellerShift.Session {
        val response = clientApi.refullerCurrentSession(sessionId, lat, lon)
        // A successful response with a null body also reaches the throw below. Since its code is
        // not 400, it goes to apiExceptionHandler.
        val session = response.body()?.takeIf { response.isSuccessful }
        return session
            ?: throw if (response.code() == 400) RefuellerShiftException.SessionInterrupt
            else apiExceptionHandler.handle(response)
    }

    /**
     * Unwraps the response the same way as currentSession, but a 400 here means SessionNotFound.
     */
    suspend fun restore(): RefuellerShift.Session {
        val response = clientApi.refullerRestoreSession()
        val session = response.body()?.takeIf { response.isSuccessful }
        return session
            ?: throw if (response.code() == 400) RefuellerShiftException.SessionNotFound
            else apiExceptionHandler.handle(response)
    }

    suspend fun searchStation(lat: Double, lon: Double): RefuellerShift.Station {
        val response = clientApi.refullerStationSearch(lat, lon)
        val station = response.body()?.takeIf { response.isSuccessful }
        // A 400 or an empty body means there is no station at this point
        return station
            ?: throw if (response.code() == 400 || response.isSuccessful) RefuellerShiftException.StationNotFound
            else apiExceptionHandler.handle(response)
    }
}
