/*
 * Adapts a Consumer into a FlowCollector, passing each emitted value to accept.
 */
package com.yandex.messaging.domain

import kotlinx.coroutines.flow.FlowCollector
import androidx.core.util.Consumer

internal class ListenerCollector<T>(private val listener: Consumer<T>) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        listener.accept(value)
    }
}
