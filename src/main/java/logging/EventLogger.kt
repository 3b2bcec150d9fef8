/*
 * Appends a vararg of parts to a builder and returns that same builder for chaining.
 */
package logging

import com.yandex.messaging.internal.storage.appendAll

/**
 * Helper of generated toString().
 */
object EventLogger {
    @JvmStatic
    fun appendBooleans(builder: StringBuilder, vararg parts: Any?): StringBuilder = builder.appendAll(parts)
}
