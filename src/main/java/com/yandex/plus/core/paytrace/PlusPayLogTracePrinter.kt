/*
 * Renders trace items as plain text, one line per item: timestamp, padded thread id, the
 * operation's type name, then the operation's own string form.
 */
package com.yandex.plus.core.paytrace

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class PlusPayLogTracePrinter {

    companion object {

        private val dateTimeFormatter: Lazy<SimpleDateFormat> = lazy {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT)
        }
    }

    fun formatItems(traceItems: List<PlusPayTraceItem>): String {
        val stringBuilder = buildString {
            for ((timestamp, threadId, operation) in traceItems) {
                // SimpleDateFormat is not thread-safe and this formatter is shared by all
                // printers, so each format call locks on it.
                append(dateTimeFormatter.value.let { synchronized(it) { it.format(Date(timestamp)) } })
                append(" ")
                // Right-aligns the id in five characters, so 42 gets three leading spaces.
                append(String.format("%5d", threadId))
                append(" ")
                append(operation.typeName())
                append(" ")
                append(operation)
                append("\n")
            }
        }

        return stringBuilder
    }
}
