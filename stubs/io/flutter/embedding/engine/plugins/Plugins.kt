// Stand-in for the Flutter engine's plugin API (io.flutter.embedding.engine.plugins): plugins, their
// engine binding, the engine's plugin registry, and activity-aware plugins with their activity binding.
package io.flutter.embedding.engine.plugins

import android.content.Context
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformViewRegistry

interface FlutterPlugin {
    class FlutterPluginBinding(
        val applicationContext: Context,
        val flutterEngine: FlutterEngine,
        val binaryMessenger: BinaryMessenger,
        val platformViewRegistry: PlatformViewRegistry,
    )

    fun onAttachedToEngine(binding: FlutterPluginBinding)
    fun onDetachedFromEngine(binding: FlutterPluginBinding)
}

interface PluginRegistry {
    fun add(plugin: FlutterPlugin)
    fun add(plugins: Set<FlutterPlugin>) = plugins.forEach(::add)
    fun has(pluginClass: Class<out FlutterPlugin>): Boolean
    fun get(pluginClass: Class<out FlutterPlugin>): FlutterPlugin?
    fun remove(pluginClass: Class<out FlutterPlugin>)
    fun remove(pluginClasses: Set<Class<out FlutterPlugin>>) = pluginClasses.forEach(::remove)
    fun removeAll()
}
