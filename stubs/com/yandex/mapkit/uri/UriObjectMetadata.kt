// Stand-in for MapKit's URI metadata (com.yandex.mapkit.uri): the URIs of a GeoObject.
package com.yandex.mapkit.uri

data class UriObjectMetadata(val uris: List<Uri>) {
    data class Uri(val value: String)
}
