package channels

import android.os.Handler
import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel

/**
 * The map plugin's event channel: the Dart side's listen and cancel reach [onListen] and [onCancel],
 * and each event that a send builds goes to the listening Dart stream on the main thread. A block
 * that yields null (or Unit) sends nothing, as does any block while no one listens.
 */
abstract class EventChannelHandler(binding: FlutterPlugin.FlutterPluginBinding, name: String) {
    private var sink: EventChannel.EventSink? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        EventChannel(binding.binaryMessenger, name).setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
                sink = events
                this@EventChannelHandler.onListen(arguments)
            }

            override fun onCancel(arguments: Any?) {
                this@EventChannelHandler.onCancel(arguments)
                sink = null
            }
        })
    }

    abstract fun onListen(arguments: Any?)

    abstract fun onCancel(arguments: Any?)

    fun sendEvent(event: () -> Any?) {
        val value = event()
        if (value == null || value == Unit) return
        if (Looper.myLooper() == Looper.getMainLooper()) sink?.success(value) else mainHandler.post { sink?.success(value) }
    }

    fun send(event: () -> Any?) = sendEvent(event)

    fun emit(event: () -> Any?) = sendEvent(event)

    fun dispatch(event: () -> Any?) = sendEvent(event)
}
