package ru.yandex.mobile.gasstations.utils.flutter.plugins

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** Answers the Dart side's calls on the main channel: "getExternalParams" gives the app's params as JSON. */
class MainPluginCallHandler(private val plugin: MainPlugin) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getExternalParams" -> result.success(plugin.buildParamsJson())
            else -> result.notImplemented()
        }
    }
}
