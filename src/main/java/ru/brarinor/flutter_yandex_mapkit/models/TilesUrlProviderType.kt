/*
 * Lists the provider kinds that TilesUrlProvider switches on when it builds a provider.
 */
package ru.brarinor.flutter_yandex_mapkit.models

import com.google.gson.annotations.SerializedName

enum class TilesUrlProviderType {
    @SerializedName("tilesDefaultUrlProvider")
    TILES_DEFAULT_URL_PROVIDER;
}
