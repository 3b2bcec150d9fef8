/*
 * Each invoke builds a new String flag from the stored constant; a constant that is not a String
 * becomes null.
 */
package com.yandex.plus.home.featureflags

import flags.Flag
import flags.FlagValue
import kotlin.jvm.functions.Function0

public class HardcodedStringFlag12 : Function0<Flag.StringFlag> {
    private val value: Any? = false

    override fun invoke(): Flag.StringFlag =
        Flag.StringFlag(FlagValue.StringValue(value as? String))
}
