package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.ApiResponse
import com.yandex.xplat.common.BaseNetworkRequest
import com.yandex.xplat.common.FailureResponse
import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.ParamsMap
import com.yandex.xplat.common.Promise
import com.yandex.xplat.common.RequestEncoding
import com.yandex.xplat.common.resolve

/** A mobile backend request: a JSON [form] posted to [path], or a GET when there is none. */
open class NetworkRequest2(path: String, form: ParamsMap? = null) : BaseNetworkRequest(
    if (form == null) "GET" else "POST", path, ParamsMap(), form ?: ParamsMap(), ParamsMap(), RequestEncoding.json,
)

/** Adds the header [name] to every request, unless its [value] is null. */
open class HeaderInterceptor(private val name: String, private val value: String?) : ApiResponse {
    override fun intercept(originalRequest: FailureResponse): Promise<FailureResponse> {
        value?.let { originalRequest.headers().putString(name, it) }
        return resolve(originalRequest)
    }
}

class PlatformHeaderInterceptor(platform: ClientPlatform) : HeaderInterceptor("X-Platform", platform.name)

class BooleanFlagInterceptor(useIpV6: Boolean) : HeaderInterceptor("X-Use-Ipv6", useIpV6.toString())

class StringHeaderInterceptor(appId: String) : HeaderInterceptor("X-App-Id", appId)

class OptionalHeaderInterceptor(debugHeader: String?) : HeaderInterceptor("X-Debug", debugHeader)

/** What a backend's error bodies mean, and whether a failed request is sent again. */
interface ErrorProcessor {
    fun extractError(body: JsonItem): NetworkServiceError?
    fun handleErrorAndDecideRetryingStrategy(e: NetworkServiceError): Promise<NetworkServiceRetryingStrategy>
    fun parseError(errorBody: JsonItem, statusCode: Int): NetworkServiceError?
    fun wrapError(error: NetworkServiceError): NetworkServiceError
}

/** A mobile backend's error body. */
class ErrorResponse2(val status: String, val code: Int, val reqId: String, val message: String?, val subcode: Int?)
