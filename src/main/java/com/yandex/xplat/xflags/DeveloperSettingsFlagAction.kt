/*
 * Records a developer-settings flag value as unconditional FlagData with no logs.
 */
package com.yandex.xplat.xflags

import com.yandex.xplat.common.JSONItem
import com.yandex.xplat.common.MapUtils

class DeveloperSettingsFlagAction(val map: MutableMap<String, FlagData>): (JSONItem, String) -> Unit {
    override fun invoke(value: JSONItem, key: String) {
        // Any earlier entry for the same key is replaced.
        MapUtils.put(map, key, FlagData(null, mutableMapOf(), value))
    }
}
