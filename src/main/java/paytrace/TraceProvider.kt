package paytrace

import com.yandex.plus.core.paytrace.PlusPayTraceItem

/** A result that carries the trace items of the flow that produced it. */
internal interface TraceProvider {
    val traceItems: List<PlusPayTraceItem>
}
