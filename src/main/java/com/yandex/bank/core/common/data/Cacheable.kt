package com.yandex.bank.core.common.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Класс для кеширования результатов
 *
 * Может кешировать только успешные результаты.
 */
internal class Cacheable<T : Any> {
    val stateFlow: MutableStateFlow<T?> = MutableStateFlow(value = null)
    private val mutex: Mutex = Mutex()

    val flow: StateFlow<T?> = stateFlow

    /**
     * Делает новый запрос или возвращает закэшированный
     *
     * @param useCache если true, то вернется закэшированный результат (если он есть)
     * @param block функция, которая делает запрос. После успешного запроса его результат
     * сохраняется в flow и возвращается из [request]
     */
    suspend fun request(
        useCache: Boolean,
        block: suspend () -> Result<T>,
    ): Result<T> {
        // Fast path without locking when a value is already cached.
        if (useCache) {
            val value = stateFlow.value
            if (value != null) return Result.success(value)
        }
        // The cache is checked again under the lock so callers that waited on a concurrent request
        // reuse its result instead of calling block again.
        return mutex.withLock {
            if (useCache) {
                val value = stateFlow.value
                if (value != null) return@withLock Result.success(value)
            }
            // Failures are returned but never stored, so the previous cached value stays.
            block().onSuccess { stateFlow.emit(it) }
        }
    }

    /**
     * Очищает кеш и выставляет значение в null
     */
    fun clear() {
        stateFlow.value = null
    }
}
