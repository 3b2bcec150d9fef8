/*
 * Wraps the stored value in a string flag, and any non-String value becomes null.
 */
package com.yandex.plus.core.featureflags

import flags.Flag
import flags.FlagValue

class HardcodeStringFlag(private val value: Any?) : () -> Any? {
    override fun invoke(): Any = Flag.StringFlag(FlagValue.StringValue(value as? String))
}
