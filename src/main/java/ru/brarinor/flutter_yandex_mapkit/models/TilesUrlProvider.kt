package ru.brarinor.flutter_yandex_mapkit.models

import com.yandex.mapkit.tiles.DefaultUrlProvider
import com.yandex.mapkit.tiles.UrlProvider
import ug.a_2

data class TilesUrlProvider(
    @a_2("type")
    private val type: TilesUrlProviderType,

    @a_2("urlPattern")
    private val urlPattern: String
) {

    fun toYMKUrlProvider(): UrlProvider {
        return when (type) {
            TilesUrlProviderType.TILES_DEFAULT_URL_PROVIDER ->
                DefaultUrlProvider().apply {
                    // The pattern is passed on unchanged. Nothing here checks it for emptiness or
                    // format before MapKit receives it.
                    this.setUrlPattern(urlPattern)
                }
        }
    }
}
