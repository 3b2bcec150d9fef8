/*
 * Wraps one payment check request as a callable: each invoke sends it through api.client, decoding
 * with CheckPaymentMapper under the noRetry strategy.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.Promise
import diehard.CheckPaymentRequest
import diehard.DiehardBackendApi

internal class CheckPaymentCall(private val api: DiehardBackendApi, private val request: CheckPaymentRequest) : () -> Promise<CheckPaymentResponse> {
    override fun invoke(): Promise<CheckPaymentResponse> {
        return api.client.execute(request, CheckPaymentMapper, NetworkServiceRetryingStrategy.noRetry)
    }
}
