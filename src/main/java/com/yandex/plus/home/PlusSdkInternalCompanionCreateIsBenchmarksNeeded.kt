/*
 * A function reference bound to the BenchmarksConfig object. Invoking it only requires that
 * receiver to be non-null, then returns true.
 */
package com.yandex.plus.home

import benchmarks.BenchmarksConfig
import java.util.Objects
import kotlin.jvm.internal.FunctionReferenceImpl

internal class PlusSdkInternalCompanionCreateIsBenchmarksNeeded() : FunctionReferenceImpl(0, BenchmarksConfig, BenchmarksConfig::class.java, "isBenchmarksNeeded", "isBenchmarksNeeded()Z", 0), () -> Any? {
    override fun invoke(): Any? {
        Objects.requireNonNull(this.receiver as BenchmarksConfig)
        return true
    }
}
