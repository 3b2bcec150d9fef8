/*
 * Holds a tile URL provider setting read from JSON and builds the MapKit UrlProvider it describes.
 */
package ru.brarinor.flutter_yandex_mapkit.models

import com.yandex.mapkit.tiles.DefaultUrlProvider
import com.yandex.mapkit.tiles.UrlProvider
import com.google.gson.annotations.SerializedName

data class TilesUrlProvider(
    @SerializedName("type")
    private val type: TilesUrlProviderType,

    @SerializedName("urlPattern")
    private val urlPattern: String
) {

    /**
     * Each call makes a new DefaultUrlProvider and passes urlPattern to it unchanged.
     */
    fun toYMKUrlProvider(): UrlProvider {
        return when (type) {
            TilesUrlProviderType.TILES_DEFAULT_URL_PROVIDER ->
                DefaultUrlProvider().apply {
                    this.setUrlPattern(urlPattern)
                }
        }
    }
}
