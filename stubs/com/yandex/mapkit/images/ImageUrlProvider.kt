// Stand-in for MapKit's image URL providers (com.yandex.mapkit.images): fills {id} of a pattern.
package com.yandex.mapkit.images

interface ImageUrlProvider {
    fun formatUrl(id: String): String
}

class DefaultImageUrlProvider : ImageUrlProvider {
    private var pattern = "{id}"

    fun setUrlPattern(urlPattern: String) { pattern = urlPattern }

    override fun formatUrl(id: String) = pattern.replace("{id}", id)
}
