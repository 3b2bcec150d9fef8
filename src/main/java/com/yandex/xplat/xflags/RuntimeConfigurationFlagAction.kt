/*
 * Records a runtime-configuration flag value as FlagData with a null condition and empty logs.
 */
package com.yandex.xplat.xflags

import com.yandex.xplat.common.JSONItem
import com.yandex.xplat.common.MapUtils

class RuntimeConfigurationFlagAction(val map: MutableMap<String, FlagData>): (JSONItem, String) -> Unit {
    override fun invoke(value: JSONItem, key: String) {
        // Any earlier entry for the same key is replaced.
        MapUtils.put(map, key, FlagData(null, mutableMapOf(), value))
    }
}
