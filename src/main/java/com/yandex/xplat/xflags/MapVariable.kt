/*
 * Exposes a variable's map value as a JSON object that keeps every key and wraps each value as a
 * JSON string.
 */
package com.yandex.xplat.xflags

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.JsonObject
import com.yandex.xplat.common.JsonString
import com.yandex.xplat.common.mapForEach

internal class MapVariable protected constructor(): Variable(null) {

    override val valueAsJsonItem: JsonItem
        get() {
            val res = JsonObject()
            // The helper passes each entry as (value, key)
            mapForEach(mapValue) { value, key -> res.put(key, JsonString(value)) }
            return res
        }
}
