/*
 * Adds authentication headers to each outgoing request. It waits for the token provider, then
 * rebuilds the request with the same method, path, query, form and encoding. It adds
 * X-Service-Token and, when a token exists, the OAuth Authorization and X-Uid headers.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.ApiResponse
import com.yandex.xplat.common.BaseNetworkRequest
import com.yandex.xplat.common.FailureResponse
import com.yandex.xplat.common.Promise

class MobileBackendNetworkInterceptor(val tokenProvider: () -> Promise<AuthToken?>, val serviceToken: String) : ApiResponse {
    override fun intercept(originalRequest: FailureResponse): Promise<FailureResponse> {
        return tokenProvider().then { token ->
            val method = originalRequest.method()
            val path = originalRequest.path()
            val query = originalRequest.query()
            val form = originalRequest.form()
            val mutableHeaders = originalRequest.headers()
            mutableHeaders.putString("X-Service-Token", serviceToken)
            // With a null token the request still goes out, carrying only X-Service-Token of these
            // headers.
            token?.let {
                mutableHeaders.putString("Authorization", "OAuth " + token.oauthToken)
                mutableHeaders.putString("X-Uid", token.uid)
            }
            val encoding = originalRequest.encoding()
            BaseNetworkRequest(method, path, query, form, mutableHeaders, encoding)
        }
    }
}
