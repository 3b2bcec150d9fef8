/*
 * Provides OkHttp interceptors that set the auth and User-Agent request headers, or pass response
 * headers to a callback as a multimap.
 */
package com.yandex.plus.core.network

import okhttp3.Interceptor

private const val SDK_VERSION = "62.0.0"

@Suppress("MagicNumber")
public fun authInterceptor(getAuthToken: () -> String?): Interceptor {
    return RequestInterceptor { request ->
        val token = getAuthToken.invoke()
        // The token is read again for every request; null or blank strips any existing
        // Authorization header instead of sending an empty value.
        if (token.isNullOrBlank()) {
            request.removeHeader("Authorization")
        } else {
            request.header("Authorization", "OAuth $token")
        }
    }
}

public fun responseHeadersInterceptor(handleResponseHeaders: (Map<String, List<String>>) -> Unit): Interceptor {
    return ResponseInterceptor { response ->
        handleResponseHeaders(response.headers.toMultimap())
    }
}

public fun userAgentInterceptor(): Interceptor {
    // Built once per interceptor instance and reused for every request.
    val userAgentValue = "PlusPaySDK-$SDK_VERSION"
    return RequestInterceptor { request ->
        request.header("User-Agent", userAgentValue)
    }
}
