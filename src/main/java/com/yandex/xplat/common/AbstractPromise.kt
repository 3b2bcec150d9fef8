/*
 * Promise chaining over a settable result holder. then and map each create a deferred through
 * defer, mark the promise as chained, and register a listener on the stored result that runs on
 * the given executor. Each records the deferred's promise as a dependent and returns it. The
 * listener reads the Success or Failure result and settles the deferred through the matching
 * handler. flattenResolution does this for handlers that return promises.
 */
package com.yandex.xplat.common

import promises.defer
import java.util.concurrent.atomic.AtomicInteger

abstract class AbstractPromise<V> (executor: Executor2) : com.yandex.xplat.common.Kromise<V>(executor) {

    /**
     * Holds the Success or Failure outcome; isResolved reports whether it is done, and both
     * listeners read it only after that check.
     */
    private val result: SettableValue<Result2<V>> = SettableValue()

    var chained = false
    private val dependents = mutableListOf<AbstractPromise<*>>()

    init {
        createdCount.getAndIncrement()
    }

    override val isResolved: Boolean get () {
        return result.isDone
    }

    override fun <X> then(executor: Executor2, onResolved: (V) -> Promise<X>, onRejected: ((YSError) -> Promise<X>)?): Promise<X> {
        val deferred = defer<X>(executor) as DeferImpl<X>
        chained = true
        // The listener checks isResolved itself, so it settles the deferred only when a result is
        // present.
        result.addListener(Runnable { flattenResolution(this, onResolved, deferred, onRejected) }, executor)
        dependents.add(deferred.promise)
        return deferred.promise
    }

    override fun <X> map(executor: Executor2, onResolved: (V) -> X, onRejected: ((YSError) -> X)?): Promise<X> {
        val deferred = defer<X>(executor) as DeferImpl<X>
        chained = true
        result.addListener(Runnable {
            if (isResolved) {
                try {
                    val value = result.get()
                    if (value is Result2.Success) {
                        deferred.resolve(onResolved(value.value))
                    } else if (value is Result2.Failure) {
                        if (onRejected != null) {
                            deferred.resolve(onRejected(value.error))
                        } else {
                            // Without onRejected the failure passes unchanged to the mapped
                            // promise.
                            deferred.reject(value.error)
                        }
                    }
                } catch (error: Throwable) {
                    // A throwing handler, onResolved included, rejects the deferred with the error
                    // converted by asYSError instead of propagating.
                    deferred.reject(error.asYSError())
                }
            }
        }, executor)
        dependents.add(deferred.promise)
        return deferred.promise
    }

    companion object {
        /**
         * Counts every instance, incremented in init; the count is shared by all subclasses and
         * kept in an AtomicInteger.
         */
        private var createdCount = AtomicInteger(0)

        // Passes the promise returned by the matching handler on to the resolver.
        fun <V, X> flattenResolution(promise: AbstractPromise<V>,
                                     onResolved: (V) -> Promise<X>,
                                 resolver: Resolver<X>,
                                 onRejected: ((YSError) -> Promise<X>)?) {
            if (promise.isResolved) {
                try {
                    val result = promise.result.get()
                    if (result is Result2.Success) {
                        // Settling waits on the promise the handler returns: its value or error
                        // settles resolver, so a returned promise is flattened rather than nested.
                        onResolved(result.value).subscribe(
                            { resolver.resolve(it) },
                            { resolver.reject(it) }
                        )
                    } else if (result is Result2.Failure) {
                        onRejected?.let {
                            it(result.error).subscribe(
                                {resolver.resolve(it)},
                                { resolver.reject(it) }
                            )
                        } ?: run {
                            resolver.reject(result.error)
                        }
                    }
                } catch (error: Throwable) {
                    // Catches only what get or a handler throws synchronously; failures of the
                    // returned promise arrive through subscribe.
                    resolver.reject(error.asYSError())
                }
            }
        }
    }
}
