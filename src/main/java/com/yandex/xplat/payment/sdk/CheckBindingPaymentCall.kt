/*
 * Wraps a CheckPaymentRequest as a callable for binding payments: each invoke sends it through
 * api.client with CheckBindingPaymentMapper and the noRetry strategy.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.Promise
import diehard.CheckPaymentRequest
import diehard.DiehardBackendApi

internal class CheckBindingPaymentCall(private val api: DiehardBackendApi, private val request: CheckPaymentRequest) : () -> Promise<CheckBindingPaymentResponse> {
    override fun invoke(): Promise<CheckBindingPaymentResponse> {
        return api.client.execute(request, CheckBindingPaymentMapper, NetworkServiceRetryingStrategy.noRetry)
    }
}
