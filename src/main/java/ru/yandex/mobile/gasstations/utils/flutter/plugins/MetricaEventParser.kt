/*
 * Decodes the JSON string into a FlutterMetricaEvent with the shared Gson instance and emits it as
 * the single value of the flow it serves as a body for.
 */
package ru.yandex.mobile.gasstations.utils.flutter.plugins

import kotlinx.coroutines.flow.FlowCollector
import ru.elranor.android.sdk.navigator.data.local.JsonConverter
import ru.yandex.mobile.gasstations.utils.flutter.FlutterMetricaEvent

internal class MetricaEventParser(
    private val eventJson: String,
) : suspend (FlowCollector<FlutterMetricaEvent>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<FlutterMetricaEvent>) {
        // Malformed JSON throws here, and the exception propagates to the collector.
        val event = JsonConverter.GSON.fromJson(eventJson, FlutterMetricaEvent::class.java)
        collector.emit(event)
    }
}
