package com.yandex.messaging.internal.storage

/**
 * Helpers of generated code.
 */
object ParamNullChecks {
    /** A builder holding the parts, in order. */
    @JvmStatic
    fun builderOf(vararg parts: Any?): StringBuilder = StringBuilder().appendAll(parts)
}
