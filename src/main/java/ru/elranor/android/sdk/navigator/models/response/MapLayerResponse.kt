/*
 * Result of a map layer request: either NotModified, or new map data paired with its ETag string.
 */
package ru.elranor.android.sdk.navigator.models.response

internal sealed class MapLayerResponse {

    object NotModified : MapLayerResponse()

    data class Success(
        val data: MapResponse,
        val eTag: String
    ) : MapLayerResponse()
}
