// Stand-in for the Flutter engine's injector (io.flutter.FlutterInjector): hands out the one FlutterLoader.
package io.flutter

import io.flutter.embedding.engine.loader.FlutterLoader

class FlutterInjector private constructor(private val loader: FlutterLoader) {
    fun flutterLoader() = loader

    companion object {
        private val instance = FlutterInjector(FlutterLoader())

        @JvmStatic fun instance() = instance
    }
}
