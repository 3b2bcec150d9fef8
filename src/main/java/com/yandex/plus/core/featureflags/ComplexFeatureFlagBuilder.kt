/*
 * Collects a settings source, an experiments source and a default value for one flag, then turns
 * them into a typed ComplexFeatureFlag. Provider-building helpers delegate to
 * FeatureFlagProviderBuilder. build() lets complexDefaultFeatureFlag pick a constructor by
 * valueClass and casts each source to the matching provider type.
 */
package com.yandex.plus.core.featureflags

import flags.BooleanFlagProvider
import flags.ComplexFeatureFlag
import flags.ConfigurationFlagProvider
import flags.FeatureFlag
import flags.FlagProvider
import flags.FloatFlagProvider
import flags.IntFlagProvider
import flags.StringFlagProvider
import flags.StringSetFlagProvider
import flags.complexDefaultFeatureFlag
import flags.set
import kotlin.reflect.KClass

class ComplexFeatureFlagBuilder<T : Any>(
    val valueClass: KClass<T>
) {
    var settings: FlagProvider<T>? = null
    var experiments: FlagProvider<T>? = null
    var value: T? = null
    var configuration: ConfigurationFlagProvider<T>? = null

    // The pay SDK's names: provider is the experiments source, defaultValue the value, fallback the configuration.
    var provider: FlagProvider<T>?
        get() = experiments
        set(provider) { experiments = provider }
    /**
     * defaultValue, fallback and overrideValue share storage with other properties, so fallback
     * and overrideValue overwrite each other.
     */
    var defaultValue: T? by ::value
    var fallback: ConfigurationFlagProvider<T>? by ::configuration
    var overrideValue: ConfigurationFlagProvider<T>? by ::configuration

    /**
     * Shorthand that builds an experiments provider and returns it without assigning experiments;
     * the caller still has to store the result.
     */
    inline fun experiments(block: FeatureFlagProviderBuilder<T>.() -> Unit): FlagProvider<T> = buildExperimentsFlag(block)

    fun build(): FeatureFlag<T> {
        // Either source alone is enough, and value may stay null.
        if (settings == null && experiments == null) {
            throw IllegalArgumentException("At least one of settings or experiments must be set!")
        }
        // Casts use as?, so a source of the wrong provider type becomes null instead of failing.
        // For example, an IntFlagProvider given as settings for a Boolean flag yields a
        // BooleanFlag whose settings is null, while the check above still passes.
        return complexDefaultFeatureFlag(
            type = valueClass,
            booleanConstructor = {
                ComplexFeatureFlag.BooleanFlag(
                    settings = settings as? BooleanFlagProvider,
                    experiments = experiments as? BooleanFlagProvider,
                    value = value as? Boolean
                )
            },
            strConstructor = {
                ComplexFeatureFlag.StringFlag(
                    settings = settings as? StringFlagProvider,
                    experiments = experiments as? StringFlagProvider,
                    value = value as? String
                )
            },
            setConstructor = {
                ComplexFeatureFlag.StringSetFlag(
                    settings = settings as? StringSetFlagProvider,
                    experiments = experiments as? StringSetFlagProvider,
                    value = value?.let { set(it) }
                )
            },
            intConstructor = {
                ComplexFeatureFlag.IntFlag(
                    settings = settings as? IntFlagProvider,
                    experiments = experiments as? IntFlagProvider,
                    value = value as? Int
                )
            },
            floatConstructor = {
                ComplexFeatureFlag.FloatFlag(
                    settings = settings as? FloatFlagProvider,
                    experiments = experiments as? FloatFlagProvider,
                    value = value as? Float
                )
            }
        )
    }

    /**
     * Both helpers build identical providers; the name only marks which slot the result is meant
     * for.
     */
    inline fun buildSettingsFlag(block: FeatureFlagProviderBuilder<T>.() -> Unit): FlagProvider<T> {
        return FeatureFlagProviderBuilder<T>(valueClass).apply(block).build()
    }

    inline fun buildExperimentsFlag(block: FeatureFlagProviderBuilder<T>.() -> Unit): FlagProvider<T> {
        return FeatureFlagProviderBuilder<T>(valueClass).apply(block).build()
    }
}
