package com.yandex.plus.core.featureflags

import flags.Flag
import flags.FlagValue
import flags.isStringSet
import flags.toStringSet

class HardcodeSetFlag(private val value: Any?) : () -> Any? {
    override fun invoke(): Any {
        // A non-null value must be a set made only of strings
        require(value == null || isStringSet(value)) { "Value arg is not of Set type or has non-string items!" }
        // Null passes the check and stays null; any other value is converted to a string set.
        return Flag.StringSetFlag(FlagValue.StringSetValue(value?.let { toStringSet(it) }))
    }
}
