/*
 * Forwards traffic layer state to Flutter over the "traffic_changes" event stream. onListen builds
 * a TrafficListener whose callbacks send maps tagged by "type", registers it with the layer in
 * trafficLayerHolder, and keeps it so onCancel can remove that same instance.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners

import com.yandex.mapkit.traffic.TrafficLevel
import com.yandex.mapkit.traffic.TrafficListener
import holders.TrafficLayerHolder
import mappers.trafficColorName
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding as PluginBinder
import channels.EventChannelHandler as EventStreamHandler

class TrafficListenerHandler(binding: PluginBinder, private val trafficLayerHolder: TrafficLayerHolder):
    EventStreamHandler(binding, "traffic_changes") {

    private var trafficListener: TrafficListener? = null

    override fun onListen(events: Any?) {
        val listener = object : TrafficListener {
            override fun onTrafficChanged(level: TrafficLevel?) {
                send {
                    mutableMapOf<String, Any?>("type" to "changed").apply {
                        // The "traffic_level" entry is added only when level is non-null, so a
                        // null level yields a "changed" event carrying just its type.
                        level?.let {
                            set("traffic_level", mapOf(
                                "level" to it.level,
                                "color" to trafficColorName(it.color)
                            ))
                        }
                    }
                }
            }
            override fun onTrafficLoading() {
                send { mapOf("type" to "loading") }
            }
            override fun onTrafficExpired() {
                send { mapOf("type" to "expired") }
            }
        }

        // scopes!! throws if the holder has no layer; the field is set only after registration
        // succeeds.
        trafficLayerHolder.scopes!!.addTrafficListener(listener)
        trafficListener = listener
    }

    override fun onCancel(events: Any?) {
        // onCancel without a prior onListen finds null and does nothing.
        trafficListener?.also {
            trafficLayerHolder.scopes!!.removeTrafficListener(it)
            trafficListener = null
        }
    }
}
