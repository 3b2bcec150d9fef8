/*
 * Encodes a payment trace as JSON and passes it to sink in pieces sized to about 200000 bytes,
 * tagging info and error differently. Items are encoded as one array and packed greedily into
 * buckets, counting the envelope overhead, each item's length and a per-item overhead. Each bucket
 * is wrapped by TraceChunker with one random traceId shared by every piece of the call.
 */
package com.yandex.plus.core.paytrace

import chunking.TraceChunker
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.encodeToJsonElement
import text.byteLength
import com.yandex.plus.core.paytrace.PaymentTrace

public class PlusPayJsonTraceLogger(
    private val sink: (tag: String, message: String) -> Unit,
    enabledProvider: () -> Boolean,
    defaultDispatcher: CoroutineDispatcher
) : BasePlusPayTraceLogger(
    enabledProvider = enabledProvider,
    defaultDispatcher = defaultDispatcher
) {
    private val printer by lazy {
        PlusPayJsonTracePrinter()
    }
    private val chunker by lazy {
        TraceChunker()
    }

    override suspend fun emitInfo(trace: PaymentTrace) {
        traceLogs(trace, "PayTrace.Info")
    }

    override suspend fun emitError(trace: PaymentTrace) {
        traceLogs(trace, "PayTrace.Error")
    }

    private suspend fun traceLogs(trace: PaymentTrace, tag: String) {
        val allItems = trace.getItems()
        if (allItems.isEmpty()) return

        val json = printer.json
        val elements = json.encodeToJsonElement(allItems) as? JsonArray ?: return
        if (elements.isEmpty()) return

        val traceId = UUID.randomUUID().toString()
        val globalEnvelope = mapOf("traceId" to JsonPrimitive(traceId))
        // Byte size of an envelope holding no items, and every bucket's count starts here.
        val overhead = byteLength(chunker.wrap(emptyList(), globalEnvelope).toString())

        val out = ArrayList<JsonElement>(elements.size)
        var bucket = ArrayList<JsonElement>(elements.size)
        var bytes = overhead

        elements.forEachIndexed { index, element ->
            val itemBytes = byteLength(element.toString())
            // With overhead 50, ITEM_OVERHEAD 1 and items of 120000 then 90000 bytes, the first
            // reaches 120051 and fits. The second would reach 210052, so the first bucket is
            // flushed and the second starts a new one at 90051.
            bytes += itemBytes + TraceChunker.ITEM_OVERHEAD
            if (bytes <= 200000) {
                // поместился — добавляем в текущий бакет
                bucket.add(element)
            } else {
                // не поместился
                if (bucket.isEmpty()) {
                    // элемент не помещается даже в пустой бакет — отправляем его отдельно
                    out.add(chunker.wrap(listOf(element), globalEnvelope))
                    // An item too big even for an empty bucket goes out alone, over the limit.
                    bytes = overhead
                } else {
                    // flush текущего бакета, начинаем новый и пробуем добавить элемент ещё раз (без потерь)
                    out.add(chunker.wrap(bucket, globalEnvelope))
                    bucket = ArrayList(elements.size - (index + 1)) // JIC
                    bucket.add(element)
                    bytes = overhead + itemBytes + TraceChunker.ITEM_OVERHEAD
                }
            }
        }
        // The loop only flushes on overflow, so the last bucket is sent here.
        if (bucket.isNotEmpty()) out.add(chunker.wrap(bucket, globalEnvelope))

        out.forEach { wrapped ->
            sink(tag, wrapped.toString())
        }
    }
}
