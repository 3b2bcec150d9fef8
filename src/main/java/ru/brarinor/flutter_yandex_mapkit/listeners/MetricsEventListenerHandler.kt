package ru.brarinor.flutter_yandex_mapkit.listeners

import channels.EventChannelHandler
import metrics.MetricsRegistry
import plugin.Plugin

class MetricsEventListenerHandler(
    binding: Plugin.Binding
) : EventChannelHandler(binding, "metrics_event_listener") {
    override fun onListen(arguments: Any?) {
        // A single global slot, so listening replaces any earlier listener; the second argument is
        // dropped.
        MetricsRegistry.listener = { event, _ ->
            send { event }
        }
    }

    override fun onCancel(arguments: Any?) {
        // Clears the slot for every user, not just this handler.
        MetricsRegistry.listener = null
    }
}
