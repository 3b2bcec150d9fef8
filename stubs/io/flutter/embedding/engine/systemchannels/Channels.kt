// Stand-in for the Flutter engine's system channels (io.flutter.embedding.engine.systemchannels): the
// navigation channel sends route changes and the system channel memory pressure warnings to the Dart
// end of the engine's messenger.
package io.flutter.embedding.engine.systemchannels

import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec

class NavigationChannel(dartExecutor: DartExecutor) {
    val channel = MethodChannel(dartExecutor, "flutter/navigation")

    fun setInitialRoute(initialRoute: String) = channel.invokeMethod("setInitialRoute", initialRoute)

    fun pushRoute(route: String) = channel.invokeMethod("pushRoute", route)

    fun popRoute() = channel.invokeMethod("popRoute", null)
}

class SystemChannel(private val dartExecutor: DartExecutor) {
    fun sendMemoryPressureWarning() =
        dartExecutor.send("flutter/system", StandardMessageCodec.INSTANCE.encodeMessage(mapOf("type" to "memoryPressure")))
}
