/*
 * Reports each FlutterMetricaEvent's name and params through the analytics reporter that the given
 * MetricaPlugin exposes.
 */
package ru.yandex.mobile.gasstations.utils.flutter.plugins

import ru.yandex.mobile.gasstations.utils.flutter.FlutterMetricaEvent

internal class MetricaEventSink(
    private val plugin: MetricaPlugin
) : suspend (FlutterMetricaEvent) -> Unit {

    override suspend fun invoke(event: FlutterMetricaEvent) {
        with(plugin) {
            reporter.analyticsReporter.reportEvent(event.name, event.params)
        }
    }
}
