package com.yandex.plus.core.network

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/** Lets [change] rewrite each request (its headers) before it is sent. */
class RequestInterceptor(private val change: (Request.Builder) -> Unit) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request().newBuilder().also(change).build())
}

/** Shows each response to [read] before the caller gets it. */
class ResponseInterceptor(private val read: (Response) -> Unit) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request()).also(read)
}
