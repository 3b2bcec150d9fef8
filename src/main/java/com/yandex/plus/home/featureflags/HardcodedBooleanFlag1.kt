/*
 * Each invoke builds a new Boolean flag from the stored constant, which becomes null unless it is
 * a Boolean.
 */
package com.yandex.plus.home.featureflags

import flags.Flag
import flags.FlagValue
import kotlin.jvm.functions.Function0

public class HardcodedBooleanFlag1 : Function0<Flag.BooleanFlag> {
    private val value: Any? = false

    override fun invoke(): Flag.BooleanFlag =
        Flag.BooleanFlag(FlagValue.BooleanValue(value as? Boolean))
}
