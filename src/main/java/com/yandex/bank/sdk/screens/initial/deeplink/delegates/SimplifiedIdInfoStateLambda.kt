/*
 * Each invocation of this no-argument function object builds a new SimplifiedIdInfoState from the
 * factory's config.
 */
package com.yandex.bank.sdk.screens.initial.deeplink.delegates

import delegatefactories.SimplifiedIdInfoDelegateFactory
import simplifiedidinfo.SimplifiedIdInfoState

private class SimplifiedIdInfoStateLambda(
    private val factory: SimplifiedIdInfoDelegateFactory
) : (() -> SimplifiedIdInfoState) {
    override fun invoke(): SimplifiedIdInfoState {
        return SimplifiedIdInfoState(factory.config)
    }
}
