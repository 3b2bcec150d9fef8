package com.yandex.xplat.common

/** How a request's form goes in its body. */
enum class RequestEncoding { json, url }

/** A request to a backend: method, path under the backend's address, query, form, headers and the form's encoding. */
interface FailureResponse {
    fun method(): String
    fun path(): String
    fun query(): ParamsMap
    fun form(): ParamsMap
    fun headers(): ParamsMap
    fun encoding(): RequestEncoding
}

open class BaseNetworkRequest(
    private val method: String,
    private val path: String,
    private val query: ParamsMap,
    private val form: ParamsMap,
    private val headers: ParamsMap,
    private val encoding: RequestEncoding,
) : FailureResponse {
    override fun method() = method
    override fun path() = path
    override fun query() = query
    override fun form() = form
    override fun headers() = headers
    override fun encoding() = encoding
}

/** A backend's answer: its HTTP code and body. */
class NetworkResponse(val code: Int, val body: String)

/** The network that sends requests to a backend. */
interface Cancellable {
    fun execute(request: FailureResponse): Promise<NetworkResponse>
}

/** Changes each request before it is sent, such as by adding headers. */
interface ApiResponse {
    fun intercept(originalRequest: FailureResponse): Promise<FailureResponse>
}

/** A network that passes each request through [interceptors], in order, before [network] sends it. */
class NetworkIntermediate(private val network: Cancellable, private val interceptors: List<ApiResponse>) : Cancellable {
    override fun execute(request: FailureResponse): Promise<NetworkResponse> =
        interceptors.fold(resolve(request)) { acc, interceptor -> acc.flatThen(interceptor::intercept) }.flatThen(network::execute)
}

/** Parses a backend's JSON bodies. */
class TopupNoticeViewBinding {
    fun parse(text: String): Result<JsonItem> = decodeJson(JsonItem(text)) { JsonItem(org.json.JSONTokener(text).nextValue()) }
}
