/*
 * Supplies a default flag set with a single Boolean flag. The flag is built from a fixed value the
 * first time DEFAULT is accessed, by passing createFlag the Boolean class and one factory per flag
 * type.
 */
package com.yandex.plus.pay.internal.featureflags

import flags.Flag
import flags.FlagValue
import flags.createFlag
import flags.isStringSet
import flags.toStringSet

internal interface PlusPayFlags {

    val flag: Flag<Boolean>

    companion object {
        val DEFAULT: PlusPayFlags by lazy {
            // Hardcoded value; each factory wraps it for one supported flag type
            val value: Any? = true
            object : PlusPayFlags {
                /**
                 * With the value true, the Boolean cast yields true. The String, Int and Float
                 * casts yield null.
                 */
                override val flag: Flag<Boolean> = createFlag(
                    Boolean::class,
                    { Flag.BooleanFlag(FlagValue.BooleanValue(value as? Boolean)) },
                    { Flag.StringFlag(FlagValue.StringValue(value as? String)) },
                    {
                        // Fails with IllegalArgumentException unless the value is null or a set of
                        // strings, so this factory would throw for the current Boolean value.
                        require(value == null || isStringSet(value)) {
                            "Value arg is not of Set type or has non-string items!"
                        }
                        Flag.StringSetFlag(FlagValue.StringSetValue(value?.let { toStringSet(it) }))
                    },
                    { Flag.IntFlag(FlagValue.IntValue(value as? Int)) },
                    { Flag.FloatFlag(FlagValue.FloatValue(value as? Float)) },
                )
            }
        }
    }
}
