package text

import com.yandex.messaging.internal.storage.appendAll

/**
 * Helpers of generated toString().
 */
object StringBuilderHelper {
    @JvmStatic
    fun newBuilder(vararg parts: Any?): StringBuilder = StringBuilder().appendAll(parts)

    @JvmStatic
    fun appendLong(builder: StringBuilder, vararg parts: Any?): StringBuilder = builder.appendAll(parts)
}
