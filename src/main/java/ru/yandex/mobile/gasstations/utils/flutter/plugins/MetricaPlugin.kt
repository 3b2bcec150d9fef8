package ru.yandex.mobile.gasstations.utils.flutter.plugins

import io.flutter.embedding.engine.plugins.FlutterPlugin
import kotlinx.coroutines.flow.flow
import logging.ILogger
import plugin.ChannelPlugin
import scope.ApplicationScope

/**
 * Reports the Dart side's analytics events: "report_event" takes an event as JSON ({name, params})
 * and answers once it is reported, or with an error when the JSON is not an event.
 */
class MetricaPlugin(val reporter: Reporter, private val applicationScope: ApplicationScope) : ChannelPlugin("metrica_channel") {

    /** Where the events go. */
    class Reporter(val analyticsReporter: ILogger)

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        super.onAttachedToEngine(binding)
        serveJson(applicationScope, "report_event", "invalid_event") { json ->
            flow(MetricaEventParser(json)).collect { MetricaEventSink(this)(it) }
        }
    }
}
