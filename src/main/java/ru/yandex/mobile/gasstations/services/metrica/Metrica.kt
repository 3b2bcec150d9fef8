/*
 * Starts AppMetrica analytics and push when constructed, and publishes the device identifiers that
 * the library returns. The constructor builds the config, initializes the plugin, turns on
 * activity tracking and push, then asks for startup params. The callback fills deviceIdentity once
 * both ids arrive. The companion holds one ErrorReporter, shared by every instance, which sends
 * throwables to AppMetrica.
 */
package ru.yandex.mobile.gasstations.services.metrica

import android.app.Application

import com.yandex.metrica.push.YandexMetricaPush
import com.yandex.metrica.push.common.core.PushServiceControllerProvider

import device.DeviceIdentity

import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import io.appmetrica.analytics.AppMetricaYandex
import io.appmetrica.analytics.AppMetricaYandexConfig
import io.appmetrica.analytics.IParamsCallback

import kotlinx.coroutines.flow.MutableStateFlow

import ru.elranor.android.sdk.navigator.data.local.SettingsPreferenceStorage

class Metrica(
    private val app: Application,
    pushController: PushServiceControllerProvider
) {

    private val settingsStorage = lazy { SettingsPreferenceStorage(app) }

    /**
     * Stays null until a startup-params result carries both ids; collectors then receive the new
     * identity.
     */
    val deviceIdentity = MutableStateFlow<DeviceIdentity?>(null)

    companion object {
        val errorReporter = ErrorReporter()
    }

    init {
        val metricaCallback = object : IParamsCallback {
            override fun onReceive(result: IParamsCallback.Result?) {
                // A result that lacks either id leaves deviceIdentity unchanged, so it may stay
                // null.
                if (result?.deviceId == null || result.uuid == null) {
                    return
                }
                deviceIdentity.value = DeviceIdentity(
                    result.uuid!!,
                    result.deviceId!!
                )
            }

            override fun onRequestError(reason: IParamsCallback.Reason, result: IParamsCallback.Result?) {
            }
        }

        // If any call throws, the remaining calls are skipped and the exception is discarded, so
        // construction still completes.
        try {
            val config = AppMetricaConfig.newConfigBuilder(
                "YOUR_APPMETRICA_API_KEY"
            ).withLocationTracking(true)
                .withNativeCrashReporting(true)
                .withCrashReporting(true)
                .build()
            val pluginConfig = AppMetricaYandexConfig(config)
            AppMetricaYandex.initialize(app, pluginConfig)
            AppMetrica.enableActivityAutoTracking(app)
            YandexMetricaPush.init(app, pushController)

            // The result arrives later through metricaCallback; the two strings name the
            // parameters requested.
            AppMetricaYandex.requestStartupParams(app, metricaCallback, "appmetrica_uuid", "appmetrica_device_id")
        } catch (e: Throwable) { }
    }

    class ErrorReporter {

        fun reportError(throwable: Throwable, message: String?) {
            try {
                // Falls back to a fixed text when the throwable has no message.
                val error = throwable.message ?: "Empty message"
                // A null or empty caller message means the throwable's text becomes the report's
                // message; otherwise the caller message leads and that text goes second.
                if (message.isNullOrEmpty()) {
                    AppMetrica.reportError(error, throwable)
                } else {
                    AppMetrica.reportError(message, error, throwable)
                }
            } catch (e: Throwable) { }
        }

    }
}
