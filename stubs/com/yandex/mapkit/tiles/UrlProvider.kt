// Stand-in for MapKit's tile URL providers (com.yandex.mapkit.tiles): fills {x}, {y} and {z} of a pattern.
package com.yandex.mapkit.tiles

interface UrlProvider {
    fun formatUrl(x: Int, y: Int, z: Int): String
}

class DefaultUrlProvider : UrlProvider {
    private var pattern = ""

    fun setUrlPattern(urlPattern: String) { pattern = urlPattern }

    override fun formatUrl(x: Int, y: Int, z: Int) =
        pattern.replace("{x}", x.toString()).replace("{y}", y.toString()).replace("{z}", z.toString())
}
