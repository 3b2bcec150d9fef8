/*
 * Wraps one new-card supply request as a callable: each invoke sends it through api.client,
 * decoding with SupplyNewCardMapper under the noRetry strategy.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.Promise
import diehard.DiehardBackendApi
import diehard.SupplyNewCardRequest

internal class SupplyNewCardCall(private val api: DiehardBackendApi, private val request: SupplyNewCardRequest) : () -> Promise<SupplyPaymentResponse> {
    override fun invoke(): Promise<SupplyPaymentResponse> {
        return api.client.execute(request, SupplyNewCardMapper, NetworkServiceRetryingStrategy.noRetry)
    }
}
