/*
 * Fetches a station's info by id. It throws the exception apiExceptionHandler builds when the
 * response fails or when a successful response has no body.
 */
package ru.elranor.android.sdk.navigator.data.repository

import ru.elranor.android.sdk.navigator.data.network.exception.ApiExceptionHandler
import ru.elranor.android.sdk.navigator.models.response.StationInfo
import ru.elranor.android.sdk.navigator.services.client.ClientApi

internal class StationRepository(
    private val clientApi: ClientApi,
    private val apiExceptionHandler: ApiExceptionHandler
) {

    suspend fun getStationInfo(id: String): StationInfo {
        val response = clientApi.station(id)
        val body = if (response.isSuccessful) response.body() else null
        return body ?: throw apiExceptionHandler.handle(response)
    }

}
