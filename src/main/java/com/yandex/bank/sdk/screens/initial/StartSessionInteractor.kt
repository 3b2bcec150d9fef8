package com.yandex.bank.sdk.screens.initial

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.sdk.network.apiCall
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface StartSessionApi {
    @POST("v1/start_session")
    suspend fun startSession(@Body body: Map<String, String> = emptyMap()): Response<StartSessionResponse>
}

/**
 * Where the user stands with the bank: a client, an application being decided ([applicationId]: a registration, or a
 * phone change when [applicationType] is CHANGE_PHONE), or none.
 */
@JsonClass(generateAdapter = true)
internal data class StartSessionResponse(
    @Json(name = "status") val status: Status,
    @Json(name = "application_id") val applicationId: String? = null,
    @Json(name = "application_type") val applicationType: String? = null
) {
    enum class Status { OK, NOT_REGISTERED, APPLICATION_STATUS_CHECK }
}

/** The SDK's session: asked of the server until it is open; [reset] forgets it, so the next start asks again. */
internal class StartSessionInteractor(private val api: StartSessionApi) {

    private var session: StartSessionResponse? = null

    suspend fun startSession(): Result<StartSessionResponse> = session?.let { Result.success(it) }
        ?: apiCall { api.startSession() }.onSuccess { if (it.status == StartSessionResponse.Status.OK) session = it }

    fun reset() {
        session = null
    }
}
