/*
 * Declares the payment module's feature flags and a default implementation that is built once, on
 * first access. One flag is fixed to true and is wrapped by a chain of producers, one per type.
 * The other two read experiment keys through ComplexFeatureFlagBuilder, each with its own default
 * and a null fallback.
 */
package com.yandex.plus.pay.common.internal.featureflags

import com.yandex.plus.core.featureflags.ComplexFeatureFlagBuilder
import flags.FeatureFlag
import flags.Flag
import flags.FeatureFlags
import flags.FlagValue
import flags.toStringSet
import flags.createFlag
import flags.isStringSet
import payflags.BaseFeatureFlags
import kotlin.reflect.KClass

interface PlusPayFlags : FeatureFlags {

    val hardcodedFlag: FeatureFlag<Boolean>

    val dwhLoggerFlag: FeatureFlag<Boolean>

    val allowedCountriesFlag: FeatureFlag<Set<String>>

    companion object {
        // The lazy delegate means the object is created only after the companion has finished
        // initializing. An eager initializer would read defaultCountries before that field is
        // assigned, because it is declared below.
        val DEFAULT: PlusPayFlags by lazy {
            object : PlusPayFlags, BaseFeatureFlags() {
                // One producer per supported type; each reads the hardcoded value as that type.
                override val hardcodedFlag: FeatureFlag<Boolean> = run {
                    // Typed as Any? so that each producer can test its own type. For true, only
                    // the Boolean cast succeeds; the String, Int and Float casts give null.
                    val value: Any? = true
                    createFlag(
                        Boolean::class,
                        { Flag.BooleanFlag(FlagValue.BooleanValue(value as? Boolean)) },
                        { Flag.StringFlag(FlagValue.StringValue(value as? String)) },
                        {
                            // Unlike the cast-based producers, this one does not quietly yield
                            // null for the wrong type; it throws IllegalArgumentException for any
                            // non-null value that is not a set of strings.
                            require(value == null || isStringSet(value)) {
                                "Value arg is not of Set type or has non-string items!"
                            }
                            Flag.StringSetFlag(
                                FlagValue.StringSetValue(value?.let { toStringSet(it) })
                            )
                        },
                        { Flag.IntFlag(FlagValue.IntValue(value as? Int)) },
                        { Flag.FloatFlag(FlagValue.FloatValue(value as? Float)) },
                    )
                }

                override val dwhLoggerFlag: FeatureFlag<Boolean> = run {
                    // Each experiment-backed flag gets its own reader from experimentsReader() and
                    // uses it as the source for its key.
                    val reader = experimentsReader()
                    val builder = ComplexFeatureFlagBuilder(Boolean::class)
                    builder.provider = builder.experiments {
                        featureFlagsReader = reader
                        key = "dwh_logger"
                    }
                    builder.defaultValue = false
                    builder.fallback = null
                    builder.build()
                }

                @Suppress("UNCHECKED_CAST")
                override val allowedCountriesFlag: FeatureFlag<Set<String>> = run {
                    val reader = experimentsReader()
                    // Set::class is a KClass of Set of unknown elements, so it is cast unchecked;
                    // nothing checks at runtime that the items are strings.
                    val builder = ComplexFeatureFlagBuilder(Set::class as KClass<Set<String>>)
                    builder.provider = builder.experiments {
                        featureFlagsReader = reader
                        key = "allowed_countries_for_yandex_payment"
                    }
                    builder.defaultValue = defaultCountries
                    builder.fallback = null
                    builder.build()
                }
            }
        }

        // Contains only "RU". It serves as the default value of allowedCountriesFlag.
        val defaultCountries = setOf("RU")
    }
}
