package com.yandex.messaging.internal.net

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.RequestBody

/**
 * A request of the messenger's HTTP API before it is sent: its URL, method, headers and body.
 */
class Request private constructor() {

    class RequestBuilder(url: String, private var method: String = "GET") {
        private val url = url.toHttpUrl().newBuilder()
        private val headers = LinkedHashMap<String, String>()
        private var body: RequestBody? = null

        fun addQueryParameter(name: String, value: String?): RequestBuilder = apply { url.addQueryParameter(name, value) }

        fun addHeader(name: String, value: String): RequestBuilder = apply { headers[name] = value }

        /** Sends the body with POST. */
        fun setBody(body: RequestBody): RequestBuilder = apply {
            this.body = body
            method = "POST"
        }

        fun build(): okhttp3.Request = okhttp3.Request.Builder()
            .url(url.build())
            .apply { headers.forEach { (name, value) -> header(name, value) } }
            .method(method, body)
            .build()
    }
}
