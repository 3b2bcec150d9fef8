// Stand-in for the AppMetrica extension for the maker's own apps (io.appmetrica.analytics): its
// initialization activates the stand-in AppMetrica; startup parameters are the device id and uuid
// that the stand-in takes from the device (see AppMetrica.kt).
package io.appmetrica.analytics

import android.content.Context

class AppMetricaYandexConfig(val config: AppMetricaConfig)

interface IParamsCallback {
    class Result(val deviceId: String?, val uuid: String?)

    enum class Reason { UNKNOWN, NETWORK, INVALID_RESPONSE }

    fun onReceive(result: Result?)
    fun onRequestError(reason: Reason, result: Result?)
}

class PulseLibraryConfig private constructor(val histogramPrefix: String, val packageName: String, val version: String, val channelId: Int?) {
    class Builder internal constructor(private val histogramPrefix: String, private val packageName: String, private val version: String) {
        private var channelId: Int? = null

        fun withChannelId(channelId: Int) = apply { this.channelId = channelId }
        fun build() = PulseLibraryConfig(histogramPrefix, packageName, version, channelId)
    }

    companion object {
        @JvmStatic fun newBuilder(histogramPrefix: String, packageName: String, version: String) = Builder(histogramPrefix, packageName, version)
    }
}

class ReporterYandexConfig private constructor(val apiKey: String, val pulseLibraryConfig: PulseLibraryConfig?, val logs: Boolean) {
    class Builder internal constructor(private val apiKey: String) {
        private var pulse: PulseLibraryConfig? = null
        private var logs = false

        fun withPulseLibraryConfig(config: PulseLibraryConfig) = apply { pulse = config }
        fun withLogs() = apply { logs = true }
        fun build() = ReporterYandexConfig(apiKey, pulse, logs)
    }

    companion object {
        @JvmStatic fun newBuilder(apiKey: String) = Builder(apiKey)
    }
}

object AppMetricaYandex {
    @JvmStatic fun initialize(context: Context, config: AppMetricaYandexConfig) = AppMetrica.activate(context, config.config)

    /** Answers at once with the device id and uuid (whichever keys were asked for). */
    @JvmStatic fun requestStartupParams(context: Context, callback: IParamsCallback, vararg params: String) {
        callback.onReceive(IParamsCallback.Result(
            AppMetrica.getDeviceId(context).takeIf { "appmetrica_device_id" in params },
            AppMetrica.getUuid(context).takeIf { "appmetrica_uuid" in params },
        ))
    }

    @JvmStatic fun getDeviceId(context: Context): String? = AppMetrica.getDeviceId(context)
    @JvmStatic fun getUuid(context: Context): String = AppMetrica.getUuid(context)

    @JvmStatic fun activateReporter(context: Context, config: ReporterYandexConfig) {
        // Only the api key is used: the pulse library config and logs flag are ignored in this
        // stub, while the library activates the reporter with the whole config.
        AppMetrica.reporter(config.apiKey)
    }

    @JvmStatic fun getReporter(context: Context, apiKey: String): IReporterYandex = AppMetrica.reporter(apiKey)
}
