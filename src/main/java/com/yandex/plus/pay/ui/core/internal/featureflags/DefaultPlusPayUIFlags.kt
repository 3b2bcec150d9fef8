/*
 * Declares the pay UI feature flags. inviteToFamily is built with ComplexFeatureFlagBuilder from
 * an experiments key, the experiments reader and a default of false. The two hardcoded flags each
 * pass createFlag a Boolean class tag and one factory lambda per value type. Each lambda wraps the
 * same false value.
 */
package com.yandex.plus.pay.ui.core.internal.featureflags

import payflags.BaseFeatureFlags
import com.yandex.plus.core.featureflags.ComplexFeatureFlagBuilder
import flags.FlagValue as ConfigValue
import flags.FeatureFlag
import flags.Flag as HardcodedFlag
import flags.createFlag
import flags.isStringSet
import flags.toStringSet

public class DefaultPlusPayUIFlags : BaseFeatureFlags(), PlusPayUIFlags {

    override val inviteToFamily: FeatureFlag<Boolean> = run {
        // The reader list from experimentsReader is handed to the experiments settings as the
        // source of the flag's value.
        val sourcePriorityList = experimentsReader()
        val defaultValue = false
        ComplexFeatureFlagBuilder(Boolean::class)
            .apply {
                settings = buildExperimentsFlag {
                    key = "mobile_invite_to_family_paySDK_test"
                    reader = sourcePriorityList
                }

                value = defaultValue
                // A null overrideValue means no override is set on this flag.
                overrideValue = null
            }
            .build()
    }

    // Hardcoded `false`, wrapped once for each supported value type.
    override val hardcodedFlag: FeatureFlag<Boolean> = run {
        // The value is typed Any? so each factory can safe-cast it. For false, only the Boolean
        // cast succeeds; the String, Int and Float casts yield null.
        val hardcodedValue: Any? = false
        createFlag(
            Boolean::class,
            { HardcodedFlag.BooleanFlag(ConfigValue.BooleanValue(hardcodedValue as? Boolean)) },
            { HardcodedFlag.StringFlag(ConfigValue.StringValue(hardcodedValue as? String)) },
            {
                // The check runs before toStringSet and throws IllegalArgumentException when the
                // value is neither null nor accepted by isStringSet.
                require(hardcodedValue == null || isStringSet(hardcodedValue)) {
                    "Value arg is not of Set type or has non-string items!"
                }
                HardcodedFlag.StringSetFlag(ConfigValue.StringSetValue(hardcodedValue?.let { toStringSet(it) }))
            },
            { HardcodedFlag.IntFlag(ConfigValue.IntValue(hardcodedValue as? Int)) },
            { HardcodedFlag.FloatFlag(ConfigValue.FloatValue(hardcodedValue as? Float)) }
        )
    }

    // Hardcoded `false`, wrapped once for each supported value type.
    override val anotherHardcodedFlag: FeatureFlag<Boolean> = run {
        // This flag is built exactly like hardcodedFlag, from its own local false value.
        val hardcodedValue: Any? = false
        createFlag(
            Boolean::class,
            { HardcodedFlag.BooleanFlag(ConfigValue.BooleanValue(hardcodedValue as? Boolean)) },
            { HardcodedFlag.StringFlag(ConfigValue.StringValue(hardcodedValue as? String)) },
            {
                require(hardcodedValue == null || isStringSet(hardcodedValue)) {
                    "Value arg is not of Set type or has non-string items!"
                }
                HardcodedFlag.StringSetFlag(ConfigValue.StringSetValue(hardcodedValue?.let { toStringSet(it) }))
            },
            { HardcodedFlag.IntFlag(ConfigValue.IntValue(hardcodedValue as? Int)) },
            { HardcodedFlag.FloatFlag(ConfigValue.FloatValue(hardcodedValue as? Float)) }
        )
    }
}
