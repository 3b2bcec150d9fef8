// Stand-in for the Flutter engine's loader (io.flutter.embedding.engine.loader and io.flutter.FlutterInjector):
// initialization only marks the loader initialized (there is no engine library to load) and the app
// bundle path is the application's flutter_assets folder name.
package io.flutter.embedding.engine.loader

import android.content.Context

class FlutterLoader {
    private var initialized = false

    fun startInitialization(applicationContext: Context) {}

    fun ensureInitializationComplete(applicationContext: Context, args: Array<String>?) {
        initialized = true
    }

    fun initialized() = initialized

    fun findAppBundlePath() = "flutter_assets"
}
