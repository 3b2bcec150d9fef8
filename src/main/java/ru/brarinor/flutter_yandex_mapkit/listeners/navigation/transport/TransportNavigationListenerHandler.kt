/*
 * Forwards route-building events from the navigation object in navigationHolder to the
 * "transport_navigation_listener" event channel. onListen creates and registers a
 * NavigationListener and keeps it so that onCancel can remove the same instance. The holder must
 * have a value at both calls, or the force-unwrap throws.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners.navigation.transport

import holders.TransportNavigationHolder as NavigationHolder
import com.yandex.mapkit.navigation.transport.NavigationListener
import channels.EventChannelHandler as BaseListenerHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin

class TransportNavigationListenerHandler(
        binding: FlutterPlugin.FlutterPluginBinding,
        val navigationHolder: NavigationHolder
) : BaseListenerHandler(binding, "transport_navigation_listener") {
    private var navigationListener: NavigationListener? = null

    override fun onListen(arguments: Any?) {
        navigationListener = object : NavigationListener {
            override fun onResetRoutes() {
                dispatch { mapOf("type" to "onResetRoutes") }
            }

            override fun onRoutesBuilt() {
                dispatch { mapOf("type" to "onRoutesBuilt") }
            }

            // Only the event type is sent; the error object itself is not passed to the channel.
            override fun onRoutingError(error: com.yandex.runtime.Error) {
                dispatch { mapOf("type" to "onRoutingError") }
            }
        }.also {
            navigationHolder.value!!.addListener(it)
        }
    }

    override fun onCancel(arguments: Any?) {
        // Does nothing when no listener is stored, so a second cancel is harmless.
        navigationListener?.apply {
            navigationHolder.value!!.removeListener(this)
            navigationListener = null
        }
    }
}
