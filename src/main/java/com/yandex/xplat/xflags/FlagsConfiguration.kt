/*
 * Pulls the string-valued entries out of a JSON map.
 */
package com.yandex.xplat.xflags

import com.yandex.xplat.common.JSONItem
import com.yandex.xplat.common.JSONItemKind
import com.yandex.xplat.common.MapJSONItem
import com.yandex.xplat.common.MapUtils
import com.yandex.xplat.common.StringJSONItem

fun extractStringMap(json: JSONItem?): MutableMap<String, String> {
    val map = mutableMapOf<String, String>()
    // A null JSON item or one that is not a map yields an empty result.
    if (json?.kind == JSONItemKind.map) {
        val mapA = (json as MapJSONItem).map
        MapUtils.forEach(mapA) { value, experimentName ->
            if (value.kind == JSONItemKind.string) {
                MapUtils.put(map, experimentName, (value as StringJSONItem).value)
            }
        }
    }
    return map
}
