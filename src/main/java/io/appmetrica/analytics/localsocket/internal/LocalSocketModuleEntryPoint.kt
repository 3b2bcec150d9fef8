/*
 * Plugs the local socket module into the service and drives its aggregator from client lifecycle
 * and remote config. initServiceSide stores the initial config, creates the aggregator and then
 * registers the lifecycle observer. The aggregator is started and configured when the first client
 * connects, and stopped when all clients disconnect. Config updates are always stored but reach
 * the aggregator only once it has started. Both callbacks touch this shared state while holding
 * the entry point's monitor.
 */
package io.appmetrica.analytics.localsocket.internal

import io.appmetrica.analytics.coreapi.internal.data.Converter
import io.appmetrica.analytics.coreapi.internal.data.JsonParser
import io.appmetrica.analytics.localsocket.impl.LocalSocketAggregator
import io.appmetrica.analytics.localsocket.impl.LocalSocketConfig
import io.appmetrica.analytics.localsocket.impl.LocalSocketJsonParser
import io.appmetrica.analytics.localsocket.impl.LocalSocketProtobufConverter
import io.appmetrica.analytics.modulesapi.internal.LocationExtension
import io.appmetrica.analytics.modulesapi.internal.ModuleEntryPoint
import io.appmetrica.analytics.modulesapi.internal.ModuleLifecycleObserver
import io.appmetrica.analytics.modulesapi.internal.ModuleRemoteConfig
import io.appmetrica.analytics.modulesapi.internal.ModuleServicesDatabase
import io.appmetrica.analytics.modulesapi.internal.RemoteConfigExtensionConfiguration
import io.appmetrica.analytics.modulesapi.internal.RemoteConfigUpdateListener
import io.appmetrica.analytics.modulesapi.internal.ServiceContext
import io.appmetrica.analytics.modulesapi.internal.event.ModuleEventHandlerFactory

class LocalSocketModuleEntryPoint : ModuleEntryPoint<LocalSocketConfig> {

    /**
     * Set by initServiceSide and replaced on each update; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var remoteConfig: ModuleRemoteConfig<LocalSocketConfig>
    private lateinit var socketAggregator: LocalSocketAggregator
    /**
     * Set on the first client connect and never reset on disconnect, so later updates are still
     * forwarded after a stop.
     */
    private var started = false

    companion object {
        const val MODULE_IDENTIFIER = "https-lsm"
    }

    override fun initServiceSide(
        serviceContext: ServiceContext,
        moduleRemoteConfig: ModuleRemoteConfig<LocalSocketConfig>
    ) {
        remoteConfig = moduleRemoteConfig
        socketAggregator = LocalSocketAggregator(serviceContext)
        // Registered last, so any callback it triggers finds both lateinit fields already set.
        serviceContext.getModuleLifecycleController().registerObserver(lifecycleObserver)
    }

    override fun getIdentifier(): String = MODULE_IDENTIFIER

    override fun getModuleEventHandlerFactory(): ModuleEventHandlerFactory? = null

    override fun getRemoteConfigExtensionConfiguration(): RemoteConfigExtensionConfiguration<LocalSocketConfig> =
        remoteConfigExtensionConfiguration

    override fun getModuleServicesDatabase(): ModuleServicesDatabase? = null

    override fun getLocationExtension(): LocationExtension? = null

    private val remoteConfigExtensionConfiguration =
        object : RemoteConfigExtensionConfiguration<LocalSocketConfig> {
            override fun getJsonParser(): JsonParser<LocalSocketConfig> {
                return LocalSocketJsonParser()
            }

            override fun getProtobufConverter(): Converter<LocalSocketConfig, ByteArray>? {
                return LocalSocketProtobufConverter()
            }

            // Each call builds a new listener, but every listener writes to this entry point's
            // fields.
            override fun getRemoteConfigUpdateListener(): RemoteConfigUpdateListener<LocalSocketConfig> {
                return object : RemoteConfigUpdateListener<LocalSocketConfig> {
                    override fun onRemoteConfigUpdated(config: ModuleRemoteConfig<LocalSocketConfig>) {
                        // Locks the outer instance rather than the listener, so updates are
                        // serialized with the lifecycle callbacks.
                        synchronized(this@LocalSocketModuleEntryPoint) {
                            remoteConfig = config
                            if (started) {
                                socketAggregator.onRemoteConfigUpdated(config)
                            }
                        }
                    }
                }
            }

            override fun getFeatures() = listOf("s")

            override fun getBlocks() = mapOf("s" to 1)
        }

    private val lifecycleObserver = object : ModuleLifecycleObserver {
        override fun onFirstClientConnected() {
            synchronized(this@LocalSocketModuleEntryPoint) {
                // Start comes before configure, and started is set last under the lock. An update
                // that arrives meanwhile waits, then is forwarded to the running aggregator.
                socketAggregator.start()
                socketAggregator.configure(remoteConfig)
                started = true
            }
        }

        override fun onAllClientsDisconnected() {
            synchronized(this@LocalSocketModuleEntryPoint) {
                // Leaves remoteConfig and started untouched, so a later first connect starts again
                // with the latest stored config.
                socketAggregator.stop()
            }
        }

    }
}
