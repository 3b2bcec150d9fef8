/*
 * Forwards events from the global MetricsRegistry over metrics_event_listener by installing a
 * callback on listen and clearing it on cancel.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners

import channels.EventChannelHandler
import metrics.MetricsRegistry
import io.flutter.embedding.engine.plugins.FlutterPlugin

class MetricsEventListenerHandler(
    binding: FlutterPlugin.FlutterPluginBinding
) : EventChannelHandler(binding, "metrics_event_listener") {
    override fun onListen(arguments: Any?) {
        // The second callback argument is ignored, and a later listen replaces any earlier
        // callback.
        MetricsRegistry.listener = { event, _ ->
            send { event }
        }
    }

    override fun onCancel(arguments: Any?) {
        MetricsRegistry.listener = null
    }
}
