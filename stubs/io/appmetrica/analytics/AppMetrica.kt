// Stand-in for the AppMetrica analytics SDK (io.appmetrica.analytics): activation, reporters and the
// reports themselves. Every report is kept in memory in ReportLog (tests read it) and written to the
// log; nothing is sent anywhere. The device id is the device's ANDROID_ID and the uuid a random UUID
// kept in the app's preferences.
package io.appmetrica.analytics

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import java.util.Collections
import java.util.UUID

/** What the stand-in was asked to report, in order. */
object ReportLog {
    data class Entry(val apiKey: String?, val kind: String, val name: String?, val value: Any?, val throwable: Throwable?)

    val entries: MutableList<Entry> = Collections.synchronizedList(mutableListOf())

    @JvmStatic fun add(apiKey: String?, kind: String, name: String?, value: Any? = null, throwable: Throwable? = null) {
        entries.add(Entry(apiKey, kind, name, value, throwable))
        Log.i("AppMetrica", "[$apiKey] $kind ${name.orEmpty()} ${value ?: ""}", throwable)
    }
}

internal object DeviceIds {
    fun deviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: stored(context, "device_id")

    fun uuid(context: Context): String = stored(context, "uuid")

    private fun stored(context: Context, key: String): String {
        val preferences = context.applicationContext.getSharedPreferences("appmetrica_ids", Context.MODE_PRIVATE)
        return preferences.getString(key, null) ?: UUID.randomUUID().toString().replace("-", "").also {
            preferences.edit().putString(key, it).apply()
        }
    }
}

interface IReporter {
    fun reportEvent(eventName: String)
    fun reportEvent(eventName: String, jsonValue: String?)
    fun reportEvent(eventName: String, attributes: Map<String, Any?>?)
    fun reportError(message: String, error: Throwable?)
    fun reportError(identifier: String, message: String?, error: Throwable?)
    fun reportUnhandledException(exception: Throwable)
    fun resumeSession()
    fun pauseSession()
}

interface IReporterYandex : IReporter {
    fun reportDiagnosticEvent(eventName: String?, attributes: Map<String, Any>?)
    fun reportStatboxEvent(eventName: String, jsonValue: String?)
}

/** One reporter an API key; it reports to ReportLog under its key. */
open class Reporter(val apiKey: String?) : IReporterYandex, com.yandex.metrica.IReporter {
    var sessionActive = false
        private set

    override fun reportEvent(eventName: String) = ReportLog.add(apiKey, "event", eventName)
    override fun reportEvent(eventName: String, jsonValue: String?) = ReportLog.add(apiKey, "event", eventName, jsonValue)
    override fun reportEvent(eventName: String, attributes: Map<String, Any?>?) = ReportLog.add(apiKey, "event", eventName, attributes)
    override fun reportError(message: String, error: Throwable?) = ReportLog.add(apiKey, "error", message, null, error)
    override fun reportError(identifier: String, message: String?, error: Throwable?) = ReportLog.add(apiKey, "error", identifier, message, error)
    override fun reportUnhandledException(exception: Throwable) = ReportLog.add(apiKey, "unhandled_exception", exception.toString(), null, exception)
    override fun reportDiagnosticEvent(eventName: String?, attributes: Map<String, Any>?) = ReportLog.add(apiKey, "diagnostic_event", eventName, attributes)
    override fun reportStatboxEvent(eventName: String, jsonValue: String?) = ReportLog.add(apiKey, "statbox_event", eventName, jsonValue)
    /**
     * Sessions only set sessionActive here and add nothing to ReportLog, whereas the SDK tracks
     * session starts and pauses itself.
     */
    override fun resumeSession() { sessionActive = true }
    override fun pauseSession() { sessionActive = false }
}

class AppMetricaConfig private constructor(
    val apiKey: String,
    val locationTracking: Boolean,
    val nativeCrashReporting: Boolean,
    val crashReporting: Boolean,
    val logs: Boolean,
) {
    class Builder internal constructor(private val apiKey: String) {
        private var locationTracking = false
        private var nativeCrashReporting = false
        private var crashReporting = false
        private var logs = false

        fun withLocationTracking(enabled: Boolean) = apply { locationTracking = enabled }
        fun withNativeCrashReporting(enabled: Boolean) = apply { nativeCrashReporting = enabled }
        fun withCrashReporting(enabled: Boolean) = apply { crashReporting = enabled }
        fun withLogs() = apply { logs = true }
        fun build() = AppMetricaConfig(apiKey, locationTracking, nativeCrashReporting, crashReporting, logs)
    }

    companion object {
        @JvmStatic fun newConfigBuilder(apiKey: String) = Builder(apiKey)
    }
}

class ReporterConfig private constructor(val apiKey: String, val logs: Boolean) {
    class Builder internal constructor(private val apiKey: String) {
        private var logs = false

        fun withLogs() = apply { logs = true }
        fun build() = ReporterConfig(apiKey, logs)
    }

    companion object {
        @JvmStatic fun newConfigBuilder(apiKey: String) = Builder(apiKey)
    }
}

object AppMetrica {
    private val reporters = mutableMapOf<String, Reporter>()
    private var main: Reporter? = null
    private var autoTracking: Application.ActivityLifecycleCallbacks? = null

    /**
     * Only the first call's API key is used; the crash, native crash and location settings are
     * ignored, and no crash handler is installed, whereas the SDK with crash reporting on reports
     * uncaught exceptions itself.
     */
    @JvmStatic fun activate(context: Context, config: AppMetricaConfig) {
        if (main == null) {
            main = Reporter(config.apiKey)
            ReportLog.add(config.apiKey, "activate", null)
        }
    }

    /** Reports to the activated key, or with no key before activation. */
    private val reporter get() = main ?: Reporter(null)

    @JvmStatic fun enableActivityAutoTracking(application: Application) {
        if (autoTracking != null) return
        autoTracking = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) = reporter.resumeSession()
            override fun onActivityPaused(activity: Activity) = reporter.pauseSession()
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        }.also(application::registerActivityLifecycleCallbacks)
    }

    @JvmStatic fun reportEvent(eventName: String) = reporter.reportEvent(eventName)
    @JvmStatic fun reportEvent(eventName: String, jsonValue: String?) = reporter.reportEvent(eventName, jsonValue)
    @JvmStatic fun reportEvent(eventName: String, attributes: Map<String, Any?>?) = reporter.reportEvent(eventName, attributes)
    @JvmStatic fun reportError(message: String, error: Throwable?) = reporter.reportError(message, error)
    @JvmStatic fun reportError(identifier: String, message: String?, error: Throwable?) = reporter.reportError(identifier, message, error)

    @JvmStatic fun reportAppOpen(activity: Activity) = ReportLog.add(main?.apiKey, "app_open", activity.intent?.dataString)
    @JvmStatic fun reportAppOpen(deeplink: String) = ReportLog.add(main?.apiKey, "app_open", deeplink)

    @JvmStatic fun getDeviceId(context: Context): String? = DeviceIds.deviceId(context)
    @JvmStatic fun getUuid(context: Context): String = DeviceIds.uuid(context)

    /**
     * Only the API key is used to create the reporter; the SDK would also apply the rest of the
     * config, such as its logs setting.
     */
    @JvmStatic fun activateReporter(context: Context, config: ReporterConfig) {
        reporter(config.apiKey)
    }

    @JvmStatic fun getReporter(context: Context, apiKey: String): IReporter = reporter(apiKey)

    @Synchronized internal fun reporter(apiKey: String): Reporter = reporters.getOrPut(apiKey) { Reporter(apiKey) }
}
