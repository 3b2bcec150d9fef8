/*
 * Turns merged per-flag log sets into strings ready for analytics reporting. Each key's set of log
 * strings becomes a JSON array of strings, which the serializer's encoder turns into text.
 */
package com.yandex.xplat.xflags

import com.yandex.xplat.common.ArrayJSONItem
import com.yandex.xplat.common.ItemSerializer
import com.yandex.xplat.common.MapUtils
import com.yandex.xplat.common.StringJSONItem
import com.yandex.xplat.common.ValueSet

fun prepareMergedFlagLogsForMetricaLogging(serializer: ItemSerializer, mergedFlagLogs: Map<String, ValueSet<String>>): MutableMap<String, String> {
    val result = mutableMapOf<String, String>()
    MapUtils.forEach(mergedFlagLogs) { logs, key ->
        val logsJSON = ArrayJSONItem()
        for (log in logs.items) {
            // For example, key "exp" with items "a" and "b" becomes the array ["a","b"], and its
            // encoded text is stored under "exp".
            logsJSON.items.add(StringJSONItem(log))
        }
        val serialized = serializer.encoder.encode(logsJSON)
        // flags whose logs fail to serialize are left out
        if (serialized.isSuccess()) {
            MapUtils.put(result, key, serialized.value())
        }
    }
    return result
}
