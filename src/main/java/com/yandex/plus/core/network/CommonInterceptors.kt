package com.yandex.plus.core.network

import a51.q
import tn0.RequestInterceptor
import tn0.ResponseInterceptor

private const val SDK_VERSION = "62.0.0"

@Suppress("MagicNumber")
public fun authInterceptor(getAuthToken: () -> String?): q {
    return RequestInterceptor { request ->
        val token = getAuthToken.invoke()
        // A null or blank token takes its own branch, so "OAuth " is never sent without a token.
        if (token.isNullOrBlank()) {
            request.i("Authorization")
        } else {
            request.e("Authorization", "OAuth $token")
        }
    }
}

public fun responseHeadersInterceptor(handleResponseHeaders: (Map<String, List<String>>) -> Unit): q {
    return ResponseInterceptor { response ->
        handleResponseHeaders(response.f.r())
    }
}

public fun userAgentInterceptor(): q {
    // Built once per interceptor and reused for every request.
    val userAgentValue = "PlusPaySDK-$SDK_VERSION"
    return RequestInterceptor { request ->
        request.e("User-Agent", userAgentValue)
    }
}
