/*
 * Settles a SettablePromise from outside: resolve stores a success in its result holder and
 * cancels its future, while fail rejects it.
 */
package com.yandex.xplat.common

class DeferImpl<V>(executorService: Executor2) : Resolver<V> {
    // Settled only from outside, through resolve and fail.
    private val promise = SettablePromise<V>(executorService) { _, _ -> }

    override fun resolve(value: V) {
        promise.resultHolder.set(Result2.Success(value))
        promise.future.cancel(true)
    }

    override fun fail(error: YSError) {
        promise.reject(error)
    }
}
