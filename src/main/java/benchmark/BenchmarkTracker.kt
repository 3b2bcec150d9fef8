package benchmark

import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import java.util.concurrent.TimeUnit

/** Records finished benchmarks: each duration goes to the SDK's log under its category and name. */
class BenchmarkTracker {
    fun track(descriptor: BenchmarkDescriptor, elapsedNanos: Long) {
        PlusSdkLogger.info(
            PlusLogTag.SDK,
            "${descriptor.category} ${descriptor.name}: ${TimeUnit.NANOSECONDS.toMillis(elapsedNanos)} ms ${descriptor.params}"
        )
    }
}
