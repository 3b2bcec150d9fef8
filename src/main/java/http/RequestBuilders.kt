package http

import com.yandex.passport.common.network.RequestBuilder

/** A form POST to [path] on [baseUrl]. */
fun postRequestBuilder(baseUrl: String, path: String): RequestBuilder = RequestBuilder(baseUrl).apply { appendPath(path) }
