/*
 * Wraps the stored value in an int flag, and any non-Int value becomes null.
 */
package com.yandex.plus.core.featureflags

import flags.Flag
import flags.FlagValue

class HardcodeIntFlag(private val value: Any?) : () -> Any? {
    override fun invoke(): Any = Flag.IntFlag(FlagValue.IntValue(value as? Int))
}
