/*
 * Builds a string-set flag from the stored constant on each invoke, throwing
 * IllegalArgumentException with the message below when the check fails.
 */
package com.yandex.plus.home.featureflags

import flags.Flag
import flags.FlagValue
import flags.isStringSet
import flags.toStringSet
import kotlin.jvm.functions.Function0

public class HardcodedStringSetFlag13 : Function0<Flag.StringSetFlag> {
    private val value: Any? = false

    override fun invoke(): Flag.StringSetFlag {
        // Only null or a set made of strings is accepted here
        require(value == null || isStringSet(value)) {
            "Value arg is not of Set type or has non-string items!"
        }
        // Null passes through as a null value; any other accepted value is converted by
        // toStringSet.
        return Flag.StringSetFlag(
            FlagValue.StringSetValue(value?.let { toStringSet(it) })
        )
    }
}
