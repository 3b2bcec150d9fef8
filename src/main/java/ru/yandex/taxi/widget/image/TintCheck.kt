/*
 * Reports whether the request URL carries a tag value listed in TagRegistry.tags. A null URL gives
 * false.
 */
package ru.yandex.taxi.widget.image

import tinting.TagRegistry

internal class TintCheck(private val request: ImageRequest<*>) : () -> Boolean {
    override fun invoke(): Boolean {
        val currentUrl = request.url
        if (currentUrl != null) {
            val pattern = Regex("tag=(\\w+)")
            val matchResult = pattern.find(currentUrl, 0)
            // The first tag= match is used: "icon.png?tag=pin_red&x=1" yields "pin_red", because
            // \w stops at the ampersand.
            val result = matchResult?.groupValues?.getOrNull(1) ?: ""

            val tintedIcons = TagRegistry.tags
            return tintedIcons.contains(result)
        }
        return false
    }
}
