/*
 * Wraps one NewCardBindingRequest as a callable: each invoke sends it through api.client, decoding
 * with NewCardBindingMapper under the noRetry strategy.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.Promise
import diehard.DiehardBackendApi
import paymentcore.NewCardBindingRequest

internal class NewCardBindingCall(private val api: DiehardBackendApi, private val request: NewCardBindingRequest) : () -> Promise<NewCardBindingResponse> {
    override fun invoke(): Promise<NewCardBindingResponse> {
        return api.client.execute(request, NewCardBindingMapper, NetworkServiceRetryingStrategy.noRetry)
    }
}
