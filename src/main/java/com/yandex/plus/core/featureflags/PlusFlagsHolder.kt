/*
 * Creates the flag set once and, on each getFlags call, injects the experiments and configuration
 * providers into it when the flags accept them.
 */
package com.yandex.plus.core.featureflags

import com.yandex.plus.core.data.configuration.SdkConfiguration
import configurationaware.ConfigurationAware
import experiments.ExperimentsFlags
import experimentsaware.ExperimentsAware
import flags.PlusFlags

class PlusFlagsHolder<F : PlusFlags>(
    private val flagsProvider: () -> F,
    private val experimentsProvider: (() -> ExperimentsFlags?)?,
    private val configurationProvider: (() -> SdkConfiguration?)?
) {

    /**
     * flagsProvider runs at most once, and every later call reuses this instance.
     */
    private val defaultFlags by lazy { flagsProvider() }

    /** The flags with the current providers, as getFlags. */
    fun getActualFlags(): F = getFlags()

    fun getFlags(): F {
        return defaultFlags.also {
            // A null provider leaves any previously set one in place; flags that do not implement
            // the matching interface are returned unchanged.
            experimentsProvider?.let { provider ->
                (it as? ExperimentsAware)?.setExperimentsProvider(provider)
            }
            configurationProvider?.let { provider ->
                (it as? ConfigurationAware)?.setConfigurationProvider(provider)
            }
        }
    }
}
