package plugins

import io.flutter.embedding.engine.plugins.FlutterPlugin
import kotlinx.coroutines.flow.flow
import plugin.ChannelPlugin
import ru.yandex.mobile.gasstations.utils.flutter.plugins.FilterConfigParser
import ru.yandex.mobile.gasstations.utils.flutter.plugins.FilterConfigSink
import scope.ApplicationScope

/**
 * Takes the filter that the Dart side's filter screen sets: "update_filter_config" takes a filter
 * config as JSON and answers once the station SDK's settings hold it, or with an error when the
 * JSON is not a filter config.
 */
class FilterPlugin(private val applicationScope: ApplicationScope) : ChannelPlugin("filter_channel") {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        super.onAttachedToEngine(binding)
        serveJson(applicationScope, "update_filter_config", "invalid_filter_config") { json ->
            flow(FilterConfigParser(json)).collect { FilterConfigSink()(it) }
        }
    }
}
