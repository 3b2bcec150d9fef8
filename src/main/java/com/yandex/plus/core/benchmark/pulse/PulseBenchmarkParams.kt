/*
 * Histogram bucketing settings that cover values from min 1 up to max in timeUnit across 50
 * buckets; equality and hashing compare all four values.
 */
package com.yandex.plus.core.benchmark.pulse

import benchmarking.BenchmarkParams
import java.util.concurrent.TimeUnit

public class PulseBenchmarkParams(
    public val max: Long,
    public val timeUnit: TimeUnit,
) : BenchmarkParams {
    public companion object {
        /**
         * The default range runs from 1 to 1,000,000 microseconds, that is, up to one second.
         */
        private val MICROS: PulseBenchmarkParams by lazy { PulseBenchmarkParams(TimeUnit.SECONDS.toMicros(1), TimeUnit.MICROSECONDS) }
        /**
         * Reading MICROS here forces its lazy value as soon as the companion is initialised.
         */
        public val defaultParams: PulseBenchmarkParams = MICROS
        private val MILLIS: PulseBenchmarkParams by lazy { PulseBenchmarkParams(TimeUnit.SECONDS.toMillis(10), TimeUnit.MILLISECONDS) }
    }

    public val min: Long = 1
    public val numBuckets: Int = 50

    override fun toString(): String =
        "PulseBenchmarkParams(min=$min, max=$max, timeUnit=$timeUnit, numBuckets=$numBuckets)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PulseBenchmarkParams) return false
        if (min != other.min) return false
        if (max != other.max) return false
        if (timeUnit != other.timeUnit) return false
        return numBuckets == other.numBuckets
    }

    override fun hashCode(): Int {
        var result = min.hashCode()
        result = result * 31 + max.hashCode()
        result = result * 31 + timeUnit.hashCode()
        return result * 31 + numBuckets
    }
}
