package ru.brarinor.flutter_yandex_mapkit.models

import ug.a_2

/**
 * Every constant added here needs a matching branch in toYMKUrlProvider.
 */
enum class TilesUrlProviderType {
    @a_2("tilesDefaultUrlProvider")
    TILES_DEFAULT_URL_PROVIDER;
}
