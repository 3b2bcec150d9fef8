/*
 * Wraps one SupplySbpPayRequest as a callable: each invoke sends it through api.client, decoding
 * with SupplySbpPayMapper under the noRetry strategy.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.Promise
import diehard.DiehardBackendApi
import diehard.SupplySbpPayRequest

internal class SupplySbpPayCall(private val api: DiehardBackendApi, private val request: SupplySbpPayRequest) : () -> Promise<SupplyPaymentResponse> {
    override fun invoke(): Promise<SupplyPaymentResponse> {
        return api.client.execute(request, SupplySbpPayMapper, NetworkServiceRetryingStrategy.noRetry)
    }
}
