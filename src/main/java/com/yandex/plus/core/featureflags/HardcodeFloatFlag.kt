/*
 * Wraps the stored value in a float flag, and any non-Float value, even a Double, becomes null.
 */
package com.yandex.plus.core.featureflags

import flags.Flag
import flags.FlagValue

class HardcodeFloatFlag(private val value: Any?) : () -> Any? {
    override fun invoke(): Any = Flag.FloatFlag(FlagValue.FloatValue(value as? Float))
}
