/*
 * Wraps one stored-method supply request as a callable: each invoke sends it through api.client,
 * decoding with SupplyStoredMethodMapper under the noRetry strategy.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.Promise
import diehard.DiehardBackendApi
import diehard.SupplyStoredMethodRequest

internal class SupplyStoredMethodCall(private val api: DiehardBackendApi, private val request: SupplyStoredMethodRequest) : () -> Promise<SupplyPaymentResponse> {
    override fun invoke(): Promise<SupplyPaymentResponse> {
        return api.client.execute(request, SupplyStoredMethodMapper, NetworkServiceRetryingStrategy.noRetry)
    }
}
