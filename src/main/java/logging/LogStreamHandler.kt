package logging

import io.flutter.plugin.common.EventChannel

/** The stream of log entries to the Dart side; [eventSink] is set while the Dart side listens. */
object LogStreamHandler : EventChannel.StreamHandler {
    var eventSink: EventChannel.EventSink? = null

    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }
}
