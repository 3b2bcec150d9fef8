package com.yandex.bank.sdk.screens.upgrade.domain

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.sdk.network.apiCall
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** Identification through ESIA (the state services' sign-in): the page that starts it. */
internal class EsiaInteractor(private val api: EsiaApi) {

    suspend fun getAuthorizationUrl(): Result<EsiaAuthorizationUrl> = apiCall { api.getAuthorizationUrl() }
}

internal interface EsiaApi {
    @POST("v1/esia/get_authorization_url")
    suspend fun getAuthorizationUrl(@Body body: Map<String, String> = emptyMap()): Response<EsiaAuthorizationUrl>
}

/** The ESIA page to open and the identification session it starts. */
@JsonClass(generateAdapter = true)
internal data class EsiaAuthorizationUrl(
    @Json(name = "url") val url: String,
    @Json(name = "session_id") val sessionId: String
)
