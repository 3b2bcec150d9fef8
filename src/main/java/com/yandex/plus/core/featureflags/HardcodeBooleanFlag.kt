/*
 * Wraps the stored value in a boolean flag, and any non-Boolean value becomes null.
 */
package com.yandex.plus.core.featureflags

import flags.Flag
import flags.FlagValue

class HardcodeBooleanFlag(private val value: Any?) : () -> Any? {
    override fun invoke(): Any = Flag.BooleanFlag(FlagValue.BooleanValue(value as? Boolean))
}
