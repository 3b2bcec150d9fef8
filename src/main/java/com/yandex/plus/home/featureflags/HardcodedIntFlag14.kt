/*
 * Each invoke builds a new Int flag from the stored constant; a non-Int constant becomes null.
 */
package com.yandex.plus.home.featureflags

import flags.Flag
import flags.FlagValue
import kotlin.jvm.functions.Function0

public class HardcodedIntFlag14 : Function0<Flag.IntFlag> {
    private val value: Any? = false

    override fun invoke(): Flag.IntFlag =
        Flag.IntFlag(FlagValue.IntValue(value as? Int))
}
