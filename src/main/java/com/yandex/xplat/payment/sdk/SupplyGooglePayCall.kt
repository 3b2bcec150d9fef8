/*
 * Wraps one Google Pay supply request as a callable: each invoke sends it through api.client,
 * decoding with SupplyGooglePayMapper under the noRetry strategy.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.Promise
import diehard.DiehardBackendApi
import diehard.SupplyGooglePayRequest

internal class SupplyGooglePayCall(private val api: DiehardBackendApi, private val request: SupplyGooglePayRequest) : () -> Promise<SupplyPaymentResponse> {
    override fun invoke(): Promise<SupplyPaymentResponse> {
        return api.client.execute(request, SupplyGooglePayMapper, NetworkServiceRetryingStrategy.noRetry)
    }
}
