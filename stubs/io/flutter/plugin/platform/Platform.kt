// Stand-in for the Flutter engine's platform views and platform plugin (io.flutter.plugin.platform):
// a registry of platform view factories by view type, and a platform plugin that re-applies the system
// UI visibility flags last set on its activity's window.
package io.flutter.plugin.platform

import android.app.Activity
import android.content.Context
import android.view.View
import io.flutter.plugin.common.MessageCodec

interface PlatformView {
    fun getView(): View?
    fun dispose()
}

abstract class PlatformViewFactory(val createArgsCodec: MessageCodec<Any?>?) {
    abstract fun create(context: Context, viewId: Int, args: Any?): PlatformView
}

interface PlatformViewRegistry {
    fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory): Boolean
}

class PlatformViewsController {
    private val factories = mutableMapOf<String, PlatformViewFactory>()

    val registry: PlatformViewRegistry = object : PlatformViewRegistry {
        override fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory): Boolean {
            if (viewTypeId in factories) return false
            factories[viewTypeId] = factory
            return true
        }
    }

    fun getFactory(viewTypeId: String) = factories[viewTypeId]
}

class PlatformPlugin(private val activity: Activity) {
    @Suppress("DEPRECATION")
    fun updateSystemUiOverlays() {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility
    }

    fun destroy() {}
}
