/*
 * Each invoke builds a new Float flag from the stored constant, which becomes null unless it is a
 * Float.
 */
package com.yandex.plus.home.featureflags

import flags.Flag
import flags.FlagValue
import kotlin.jvm.functions.Function0

public class HardcodedFloatFlag15 : Function0<Flag.FloatFlag> {
    private val value: Any? = false

    override fun invoke(): Flag.FloatFlag =
        Flag.FloatFlag(FlagValue.FloatValue(value as? Float))
}
