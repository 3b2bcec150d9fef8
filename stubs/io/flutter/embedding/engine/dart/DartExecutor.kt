// Stand-in for the Flutter engine's DartExecutor (io.flutter.embedding.engine.dart): it records the
// entry point that it is asked to run and runs nothing. It is the engine's in-process messenger with
// two ends: the platform end (this object, also binaryMessenger), where plugins set their handlers and
// whose sends go to the Dart end; and the Dart end (dartSide), which stands in for the Dart program:
// its sends reach the platform handlers and its handlers receive what the platform sends. A message to
// a channel with no handler on the other end is answered with null (not implemented).
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap

class DartExecutor : BinaryMessenger {
    class DartEntrypoint(@JvmField val pathToBundle: String, @JvmField val dartEntrypointFunctionName: String) {
        override fun toString() = "DartEntrypoint( bundle path: $pathToBundle, function: $dartEntrypointFunctionName )"
    }

    private val platformHandlers = ConcurrentHashMap<String, BinaryMessenger.BinaryMessageHandler>()
    private val dartHandlers = ConcurrentHashMap<String, BinaryMessenger.BinaryMessageHandler>()

    var entrypoint: DartEntrypoint? = null
        private set
    val isExecutingDart get() = entrypoint != null
    var lowMemoryWarnings = 0
        private set

    val binaryMessenger: BinaryMessenger get() = this

    val dartSide: BinaryMessenger = object : BinaryMessenger {
        override fun send(channel: String, message: ByteBuffer?, callback: BinaryMessenger.BinaryReply?) =
            deliver(platformHandlers, channel, message, callback)

        override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) =
            register(dartHandlers, channel, handler)
    }

    fun executeDartEntrypoint(dartEntrypoint: DartEntrypoint) {
        check(entrypoint == null) { "This DartExecutor has already started executing Dart code" }
        entrypoint = dartEntrypoint
    }

    fun notifyLowMemoryWarning() {
        lowMemoryWarnings++
    }

    override fun send(channel: String, message: ByteBuffer?, callback: BinaryMessenger.BinaryReply?) =
        deliver(dartHandlers, channel, message, callback)

    override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) =
        register(platformHandlers, channel, handler)

    private fun register(handlers: MutableMap<String, BinaryMessenger.BinaryMessageHandler>, channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    private fun deliver(handlers: Map<String, BinaryMessenger.BinaryMessageHandler>, channel: String, message: ByteBuffer?, callback: BinaryMessenger.BinaryReply?) {
        val handler = handlers[channel] ?: return callback?.reply(null) ?: Unit
        var replied = false
        handler.onMessage(message?.duplicate()?.also { it.rewind() }) { reply ->
            check(!replied) { "Reply already submitted" }
            replied = true
            callback?.reply(reply?.duplicate()?.also { it.rewind() })
        }
    }
}
