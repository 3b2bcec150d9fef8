/*
 * Wraps one Google Pay token binding request as a callable: each invoke sends it through
 * api.client, decoding with BindGooglePayTokenMapper under the noRetry strategy.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.Promise
import diehard.BindGooglePayTokenRequest
import diehard.DiehardBackendApi

internal class BindGooglePayTokenCall(private val api: DiehardBackendApi, private val request: BindGooglePayTokenRequest) : () -> Promise<BindPayTokenResponse> {
    override fun invoke(): Promise<BindPayTokenResponse> {
        return api.client.execute(request, BindGooglePayTokenMapper, NetworkServiceRetryingStrategy.noRetry)
    }
}
