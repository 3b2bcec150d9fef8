/*
 * Parses the JSON string with the shared Gson instance into a FilterConfig and emits that one
 * value to the collector of the flow it serves as a body for.
 */
package ru.yandex.mobile.gasstations.utils.flutter.plugins

import kotlinx.coroutines.flow.FlowCollector
import ru.elranor.android.sdk.navigator.data.local.FilterConfig
import ru.elranor.android.sdk.navigator.data.local.JsonConverter

internal class FilterConfigParser(
    private val settingsJson: String
) : suspend (FlowCollector<FilterConfig>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<FilterConfig>) {
        // Malformed JSON makes Gson throw here, so the failure reaches the flow's collector and
        // nothing is emitted.
        val config = JsonConverter.GSON.fromJson(settingsJson, FilterConfig::class.java)
        collector.emit(config)
    }
}
