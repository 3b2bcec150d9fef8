package flutter

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMethodCodec

/** A method call's answer as the Dart side gets it: ("success", value), ("error", code) or ("notImplemented", null). */
class Answer : MethodChannel.Result {
    var kind: String? = null
    var value: Any? = null

    override fun success(result: Any?) { kind = "success"; value = result }
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { kind = "error"; value = errorCode }
    override fun notImplemented() { kind = "notImplemented" }
}

/** Calls [method] on [channel] from the Dart end of the engine's messenger. */
fun FlutterEngine.callFromDart(channel: String, method: String, arguments: Any? = null) =
    Answer().also { MethodChannel(dartExecutor.dartSide, channel).invokeMethod(method, arguments, it) }

/** Listens to the event channel from the Dart end; the events arrive in the returned list. */
fun FlutterEngine.listenFromDart(channel: String, arguments: Any? = null): List<Any?> {
    val events = mutableListOf<Any?>()
    val codec = StandardMethodCodec.INSTANCE
    dartExecutor.dartSide.setMessageHandler(channel) { message, reply ->
        events += message?.let(codec::decodeEnvelope)
        reply.reply(null)
    }
    dartExecutor.dartSide.send(channel, codec.encodeMethodCall(MethodCall("listen", arguments)))
    return events
}

/** The calls that the platform sends to [channel], as the Dart side receives them. */
fun FlutterEngine.callsToDart(channel: String): List<MethodCall> {
    val calls = mutableListOf<MethodCall>()
    MethodChannel(dartExecutor.dartSide, channel).setMethodCallHandler { call, result -> calls += call; result.success(null) }
    return calls
}
