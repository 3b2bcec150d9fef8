/*
 * Base for flag sets that receive experiment and configuration sources after construction and
 * expose lazily created readers over them.
 */
package com.yandex.plus.core.featureflags

import com.yandex.plus.core.data.configuration.SdkConfiguration
import configurationaware.ConfigurationAware
import experiments.ExperimentsFlags
import experimentsaware.ExperimentsAware
import flags.ConfigurationFlagReader
import flags.ExperimentsFlagReader
import flags.PlusFlags

abstract class BasePlusFlags : PlusFlags, ExperimentsAware, ConfigurationAware {

    /**
     * Until a provider is set, both sources yield null, so any reader used before injection sees
     * neither experiments nor configuration.
     */
    private var experimentsProvider: () -> ExperimentsFlags? = { null }

    private var configurationProvider: () -> SdkConfiguration? = { null }

    /**
     * Final, so subclasses cannot change how sources are injected; each call replaces the previous
     * provider.
     */
    final override fun setExperimentsProvider(provider: () -> ExperimentsFlags?) {
        experimentsProvider = provider
    }

    final override fun setConfigurationProvider(provider: () -> SdkConfiguration?) {
        configurationProvider = provider
    }

    // Readers fetch the currently set provider on each access.
    val experimentsReader: ExperimentsFlagReader by lazy { ExperimentsFlagReader { experimentsProvider } }
    val configurationReader: ConfigurationFlagReader by lazy { ConfigurationFlagReader { configurationProvider } }
}
