/*
 * Holds shared configuration objects in one process-wide singleton: the interactor and both stores
 * are assigned from outside, while the merger, transmitter, view model factory and activity
 * launcher are built lazily on first access.
 */
package com.yandex.plus.home.configuration.api

import interactor.ConfigurationInteractor
import launcher.ConfigurationActivityLauncher
import merger.BaseConfigurationMerger
import merger.ConfigurationMerger
import store.ConfigurationStore
import transmitter.MergedConfigurationTransmitter
import viewmodel.ViewModelProviderFactory

public object SdkConfigurationComponent {

    /**
     * Reading this before assignment throws UninitializedPropertyAccessException.
     */
    public lateinit var configurationInteractor: ConfigurationInteractor
    public var configurationStore: ConfigurationStore? = null
    public var configurationCache: ConfigurationStore? = null

    val configurationMerger: BaseConfigurationMerger by lazy { ConfigurationMerger() }
    val mergedConfigurationTransmitter by lazy { MergedConfigurationTransmitter(configurationMerger) }
    /**
     * First access builds the transmitter, and with it the merger, if they don't exist yet.
     */
    val viewModelProviderFactory by lazy { ViewModelProviderFactory(mergedConfigurationTransmitter) }
    val configurationActivityLauncher by lazy { ConfigurationActivityLauncher() }
}
