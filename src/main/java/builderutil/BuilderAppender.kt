/*
 * Appends any number of parts to a string builder through the storage appendAll helper and returns
 * that builder for chaining.
 */
package builderutil

import com.yandex.messaging.internal.storage.appendAll

/**
 * Helper of generated toString().
 */
object BuilderAppender {
    @JvmStatic
    fun appendField(builder: StringBuilder, vararg parts: Any?): StringBuilder = builder.appendAll(parts)
}
