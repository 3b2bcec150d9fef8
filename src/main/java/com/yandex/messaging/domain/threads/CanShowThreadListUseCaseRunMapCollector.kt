/*
 * Forwards true for each value whose toInt() is positive, so 0.5 truncates to 0 and gives false.
 */
package com.yandex.messaging.domain.threads

import kotlinx.coroutines.flow.FlowCollector

class CanShowThreadListUseCaseRunMapCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Number> {
    override suspend fun emit(value: Number) {
        return downstream.emit(value.toInt() > 0)
    }
}
