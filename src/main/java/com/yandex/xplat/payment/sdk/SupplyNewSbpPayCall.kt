/*
 * Wraps one SupplyNewSbpPayRequest as a callable: each invoke sends it through api.client,
 * decoding with SupplyNewSbpPayMapper under the noRetry strategy.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.Promise
import diehard.DiehardBackendApi
import diehard.SupplyNewSbpPayRequest

internal class SupplyNewSbpPayCall(private val api: DiehardBackendApi, private val request: SupplyNewSbpPayRequest) : () -> Promise<SupplyPaymentResponse> {
    override fun invoke(): Promise<SupplyPaymentResponse> {
        return api.client.execute(request, SupplyNewSbpPayMapper, NetworkServiceRetryingStrategy.noRetry)
    }
}
