/*
 * Wraps a no-argument constructor as a function of Benchmark, ignoring the benchmark and casting
 * the result to PlusSdkComponentInternal.
 */
package com.yandex.plus.home

import benchmark.Benchmark

internal class PlusSdkInternalCreateComponent(private val constructor: () -> Any?) : (Benchmark) -> PlusSdkComponentInternal {
    override fun invoke(it: Benchmark): PlusSdkComponentInternal {
        return this.constructor.invoke() as PlusSdkComponentInternal
    }
}
