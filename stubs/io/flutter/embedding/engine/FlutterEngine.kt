// Stand-in for the Flutter engine (io.flutter.embedding.engine): an engine with no Dart VM. It keeps
// its plugins (attached with a binding to the engine's in-process messenger, see DartExecutor), hands
// the hosting activity to activity-aware plugins and forwards the activity's events to them; the
// navigation and system channels send to the Dart end of the messenger. FlutterEngineCache keeps
// engines by id.
package io.flutter.embedding.engine

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.PluginRegistry
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.systemchannels.NavigationChannel
import io.flutter.embedding.engine.systemchannels.SystemChannel
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener
import io.flutter.plugin.common.PluginRegistry.NewIntentListener
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener
import io.flutter.plugin.common.PluginRegistry.UserLeaveHintListener
import io.flutter.plugin.platform.PlatformViewsController

/**
 * Unlike the Flutter engine, this one loads no native library and starts no Dart VM, and it
 * ignores automaticallyRegisterPlugins and waitForRestorationData, so no generated plugins are
 * registered on construction.
 */
class FlutterEngine @JvmOverloads constructor(
    context: Context,
    val platformViewsController: PlatformViewsController = PlatformViewsController(),
    dartVmArgs: Array<String>? = null,
    automaticallyRegisterPlugins: Boolean = true,
    waitForRestorationData: Boolean = false,
) {
    private val applicationContext = context.applicationContext ?: context
    val dartExecutor = DartExecutor()
    val navigationChannel = NavigationChannel(dartExecutor)
    val systemChannel = SystemChannel(dartExecutor)
    private val registry = Registry()
    val plugins: PluginRegistry get() = registry
    val activityControlSurface: ActivityControlSurface get() = registry

    init {
        FlutterInjector.instance().flutterLoader().apply {
            startInitialization(applicationContext)
            ensureInitializationComplete(applicationContext, dartVmArgs)
        }
    }

    /**
     * destroy here only removes the plugins; the Flutter engine also detaches its native side and
     * notifies its lifecycle listeners.
     */
    fun destroy() = registry.removeAll()

    private inner class Registry : PluginRegistry, ActivityControlSurface {
        private val plugins = LinkedHashMap<Class<out FlutterPlugin>, FlutterPlugin>()
        private val binding = FlutterPlugin.FlutterPluginBinding(applicationContext, this@FlutterEngine, dartExecutor, platformViewsController.registry)
        private var activityBinding: Binding? = null

        override fun add(plugin: FlutterPlugin) {
            if (plugin.javaClass in plugins) return
            plugins[plugin.javaClass] = plugin
            plugin.onAttachedToEngine(binding)
            val current = activityBinding
            if (plugin is ActivityAware && current != null) plugin.onAttachedToActivity(current)
        }

        override fun has(pluginClass: Class<out FlutterPlugin>) = pluginClass in plugins
        override fun get(pluginClass: Class<out FlutterPlugin>) = plugins[pluginClass]

        override fun remove(pluginClass: Class<out FlutterPlugin>) {
            val plugin = plugins.remove(pluginClass) ?: return
            if (plugin is ActivityAware && activityBinding != null) plugin.onDetachedFromActivity()
            plugin.onDetachedFromEngine(binding)
        }

        override fun removeAll() = plugins.keys.toList().forEach(::remove)

        private fun aware() = plugins.values.filterIsInstance<ActivityAware>()

        override fun attachToActivity(activity: Activity, lifecycle: Lifecycle) {
            val reattached = activityBinding?.pendingConfigChange == true
            // Attaching while another activity is still attached does not first detach the plugins
            // from it, as the Flutter engine's registry does.
            activityBinding = Binding(activity, lifecycle)
            aware().forEach { if (reattached) it.onReattachedToActivityForConfigChanges(activityBinding!!) else it.onAttachedToActivity(activityBinding!!) }
        }

        override fun detachFromActivityForConfigChanges() {
            activityBinding?.pendingConfigChange = true
            aware().forEach { it.onDetachedFromActivityForConfigChanges() }
        }

        override fun detachFromActivity() {
            if (activityBinding == null) return
            aware().forEach { it.onDetachedFromActivity() }
            activityBinding = null
        }

        // any stops at the first listener that returns true, whereas the Flutter engine calls
        // every listener and returns whether any consumed the result.
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) =
            activityBinding?.permissionListeners?.toList().orEmpty().any { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }

        // Same early stop as for permission results.
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
            activityBinding?.resultListeners?.toList().orEmpty().any { it.onActivityResult(requestCode, resultCode, data) }

        override fun onNewIntent(intent: Intent) {
            activityBinding?.intentListeners?.toList()?.forEach { it.onNewIntent(intent) }
        }

        override fun onUserLeaveHint() {
            activityBinding?.leaveHintListeners?.toList()?.forEach { it.onUserLeaveHint() }
        }
    }

    private class Binding(override val activity: Activity, override val lifecycle: Lifecycle) : ActivityPluginBinding {
        var pendingConfigChange = false
        val permissionListeners = mutableSetOf<RequestPermissionsResultListener>()
        val resultListeners = mutableSetOf<ActivityResultListener>()
        val intentListeners = mutableSetOf<NewIntentListener>()
        val leaveHintListeners = mutableSetOf<UserLeaveHintListener>()

        override fun addRequestPermissionsResultListener(listener: RequestPermissionsResultListener) { permissionListeners.add(listener) }
        override fun removeRequestPermissionsResultListener(listener: RequestPermissionsResultListener) { permissionListeners.remove(listener) }
        override fun addActivityResultListener(listener: ActivityResultListener) { resultListeners.add(listener) }
        override fun removeActivityResultListener(listener: ActivityResultListener) { resultListeners.remove(listener) }
        override fun addOnNewIntentListener(listener: NewIntentListener) { intentListeners.add(listener) }
        override fun removeOnNewIntentListener(listener: NewIntentListener) { intentListeners.remove(listener) }
        override fun addOnUserLeaveHintListener(listener: UserLeaveHintListener) { leaveHintListeners.add(listener) }
        override fun removeOnUserLeaveHintListener(listener: UserLeaveHintListener) { leaveHintListeners.remove(listener) }
    }
}

class FlutterEngineCache private constructor() {
    private val engines = HashMap<String, FlutterEngine>()

    fun contains(engineId: String) = engineId in engines
    fun get(engineId: String) = engines[engineId]
    fun put(engineId: String, engine: FlutterEngine?) { if (engine == null) engines.remove(engineId) else engines[engineId] = engine }
    fun remove(engineId: String) { engines.remove(engineId) }
    fun clear() = engines.clear()

    companion object {
        private val instance = FlutterEngineCache()

        @JvmStatic fun getInstance() = instance
    }
}
