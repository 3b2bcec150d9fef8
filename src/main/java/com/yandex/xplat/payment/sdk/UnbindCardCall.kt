/*
 * Wraps one card unbinding request as a callable: each invoke sends it through api.client with
 * UnbindCardMapper and the noRetry strategy.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.Promise
import diehard.DiehardBackendApi
import diehard.UnbindCardRequest

internal class UnbindCardCall(private val api: DiehardBackendApi, private val request: UnbindCardRequest) : () -> Promise<UnbindCardResponse> {
    override fun invoke(): Promise<UnbindCardResponse> {
        return api.client.execute(request, UnbindCardMapper, NetworkServiceRetryingStrategy.noRetry)
    }
}
