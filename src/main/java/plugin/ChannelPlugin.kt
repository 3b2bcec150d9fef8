package plugin

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A plugin that talks to the Dart side over one method channel, named [channelName]: the channel
 * exists from the plugin's attachment to an engine on, and loses its handler when detached.
 */
abstract class ChannelPlugin(private val channelName: String) : FlutterPlugin {
    lateinit var channel: MethodChannel
        private set

    fun channel() = channel

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, channelName)
    }

    /**
     * Serves the Dart side's [method], whose argument is JSON: [consume] takes it in [scope], and
     * the call is answered when that ends, with the error [errorCode] if it failed.
     */
    protected fun serveJson(scope: CoroutineScope, method: String, errorCode: String, consume: suspend (String) -> Unit) {
        channel.setMethodCallHandler { call, result ->
            val json = call.arguments as? String
            if (call.method != method || json == null) return@setMethodCallHandler result.notImplemented()
            scope.launch {
                runCatching { consume(json) }
                    .onSuccess { result.success(null) }
                    .onFailure { result.error(errorCode, it.message, null) }
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
}
