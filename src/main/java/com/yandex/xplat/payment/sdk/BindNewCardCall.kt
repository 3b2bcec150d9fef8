/*
 * Wraps one new-card binding request as a callable: each invoke sends it through api.client,
 * decoding with BindNewCardMapper under the noRetry strategy.
 */
package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.Promise
import diehard.BindNewCardRequest
import diehard.DiehardBackendApi

internal class BindNewCardCall(private val api: DiehardBackendApi, private val request: BindNewCardRequest) : () -> Promise<BindNewCardResponse> {
    override fun invoke(): Promise<BindNewCardResponse> {
        return api.client.execute(request, BindNewCardMapper, NetworkServiceRetryingStrategy.noRetry)
    }
}
