package ru.brarinor.flutter_yandex_mapkit.listeners.navigation.transport

import holders.NavigationHolder
import com.yandex.mapkit.navigation.transport.NavigationListener
import handlers.BaseListenerHandler
import g01.a_2

class TransportNavigationListenerHandler(
        binding: a_2.b_2,
        val navigationHolder: NavigationHolder
) : BaseListenerHandler(binding, "transport_navigation_listener") {
    private var navigationListener: NavigationListener? = null

    override fun onListen(arguments: Any?) {
        // Stored before registering so onCancel can remove this same instance;
        // navigationHolder.value must be non-null.
        navigationListener = object : NavigationListener {
            override fun onResetRoutes() {
                dispatch { mapOf("type" to "onResetRoutes") }
            }

            override fun onRoutesBuilt() {
                dispatch { mapOf("type" to "onRoutesBuilt") }
            }

            override fun onRoutingError(error: com.yandex.runtime.Error) {
                // Only the event type is sent; the error details are not passed on.
                dispatch { mapOf("type" to "onRoutingError") }
            }
        }.also {
            navigationHolder.value!!.addListener(it)
        }
    }

    override fun onCancel(arguments: Any?) {
        // Does nothing when no listener is registered.
        navigationListener?.apply {
            navigationHolder.value!!.removeListener(this)
            navigationListener = null
        }
    }
}
