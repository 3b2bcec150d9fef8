/*
 * Maps an upstream number flow to booleans by collecting it through a collector that converts each
 * value.
 */
package com.yandex.messaging.domain.threads

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CanShowThreadListUseCaseRunMap(
    private val upstream: Flow<Number>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) = upstream.collect(CanShowThreadListUseCaseRunMapCollector(collector))
}
