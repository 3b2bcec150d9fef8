/*
 * Bridges pin events of an advert layer to the advert_layer_listener event channel. onListen
 * registers one AdvertLayerListener on the layer in the view holder and stores it. onCancel
 * detaches that stored instance and clears it, so a cancel without an earlier listen does nothing.
 * The holder must contain an AdvertLayer whenever either method runs, or the non-null assertion or
 * the cast throws.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners

import com.yandex.mapkit.GeoObject
import com.yandex.mapkit.search.advert_layer.AdvertLayer
import com.yandex.mapkit.search.advert_layer.AdvertLayerListener
import holders.ViewHolder
import channels.EventChannelHandler as BaseHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import converters.geoObjectToMap
import ru.brarinor.flutter_yandex_mapkit.ReferenceType
import references.ReferencesCache

class AdvertLayerListenerHandler(
    binding: FlutterPlugin.FlutterPluginBinding,
    private val layerHolder: ViewHolder,
    private val referencesCache: ReferencesCache
) : BaseHandler(binding, "advert_layer_listener") {
    private var listener: AdvertLayerListener? = null

    override fun onCancel(arguments: Any?) {
        listener?.let {
            (layerHolder.value!! as AdvertLayer).removeListener(it)
        }
        listener = null
    }

    override fun onListen(arguments: Any?) {
        val listener = object : AdvertLayerListener {
            override fun onAdvertPinHidden(geoObject: GeoObject) {
                // The cache generates an id for the geo object on each callback, and the id is
                // sent with the converted object so Dart can refer back to it.
                val id = referencesCache.generate(ReferenceType.GEO_OBJECT, geoObject)
                sendEvent { mapOf("type" to "onAdvertPinHidden", "geoObject" to geoObjectToMap(id, geoObject)) }
            }

            override fun onAdvertPinShown(geoObject: GeoObject) {
                val id = referencesCache.generate(ReferenceType.GEO_OBJECT, geoObject)
                sendEvent { mapOf("type" to "onAdvertPinShown", "geoObject" to geoObjectToMap(id, geoObject)) }
            }

            override fun onAdvertPinTapped(geoObject: GeoObject) {
                val id = referencesCache.generate(ReferenceType.GEO_OBJECT, geoObject)
                sendEvent { mapOf("type" to "onAdvertPinTapped", "geoObject" to geoObjectToMap(id, geoObject)) }
            }
        }
        (layerHolder.value!! as AdvertLayer).addListener(listener)
        this.listener = listener
    }
}
