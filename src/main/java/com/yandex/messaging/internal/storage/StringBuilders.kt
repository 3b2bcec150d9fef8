package com.yandex.messaging.internal.storage

import kotlin.jvm.internal.Intrinsics

/**
 * Helpers of generated toString() and constructors.
 */
object StringBuilders {
    @JvmStatic
    fun appendStrings(builder: StringBuilder, vararg parts: Any?): StringBuilder = builder.appendAll(parts)

    @JvmStatic
    fun appendPair(builder: StringBuilder, vararg parts: Any?): StringBuilder = builder.appendAll(parts)

    /** Checks each (value, name) pair as a non-null parameter. */
    @JvmStatic
    fun checkNotNullParameters(vararg valuesAndNames: Any?) {
        for (i in valuesAndNames.indices step 2) {
            Intrinsics.checkNotNullParameter(valuesAndNames[i], valuesAndNames[i + 1] as String)
        }
    }
}
