package ru.elranor.utils.extensions

import kotlinx.coroutines.flow.FlowCollector

/**
 * Передаёт каждое полученное значение в [collector].
 */
class ErrorHandlingCollector<T>(
    private val collector: FlowCollector<T>
) : FlowCollector<T> {
    /**
     * A plain pass-through. Exceptions from the downstream collector propagate unchanged.
     */
    override suspend fun emit(value: T) {
        collector.emit(value)
    }
}
