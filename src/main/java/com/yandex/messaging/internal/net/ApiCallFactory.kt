package com.yandex.messaging.internal.net

import com.squareup.moshi.Moshi
import com.yandex.messaging.internal.net.ApiResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Builds the requests of the messenger's method API: each method is a POST of its parameters as
 * JSON to `<apiUrl>/<method>`, answered with the method's data as JSON. Requests carry the
 * signed-in user's token when there is one.
 */
class ApiCallFactory(
    private val apiUrl: String,
    val moshi: Moshi,
    private val authToken: () -> String? = { null },
) {

    fun request(method: String, params: Any): Request.RequestBuilder {
        val json = moshi.adapter(params.javaClass).toJson(params)
        val builder = Request.RequestBuilder("${apiUrl.trimEnd('/')}/$method").setBody(json.toRequestBody(JSON))
        authToken()?.let { builder.addHeader("Authorization", "OAuth $it") }
        return builder
    }

    internal companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}

/**
 * Reads the answer of a method: its data on HTTP success, else the HTTP code and message as the
 * failure.
 */
fun <T> execute(factory: ApiCallFactory, method: String, clazz: Class<T>, response: Response): ApiResponse<T> {
    if (!response.isSuccessful) {
        return ApiResponse.failure(response.code, response.message)
    }
    val data = response.body?.string()?.let { factory.moshi.adapter(clazz).fromJson(it) }
        ?: return ApiResponse.failure(response.code, "$method: empty answer")
    return SuccessResponse(data)
}
