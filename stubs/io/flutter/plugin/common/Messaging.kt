// Stand-in for the Flutter engine's platform channels (io.flutter.plugin.common): binary messengers,
// a type-tagged message codec (null, booleans, numbers, strings, byte/int/long/double arrays, lists,
// maps), method calls and results, method and event channels. Calls travel through the in-process
// messenger of the stand-in DartExecutor, so a call reaches the handler set for its channel and the
// handler's result comes back to the caller.
package io.flutter.plugin.common

import android.util.Log
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer

interface BinaryMessenger {
    fun interface BinaryReply {
        fun reply(reply: ByteBuffer?)
    }

    fun interface BinaryMessageHandler {
        fun onMessage(message: ByteBuffer?, reply: BinaryReply)
    }

    fun send(channel: String, message: ByteBuffer?) = send(channel, message, null)
    fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?)
    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)
}

interface MessageCodec<T> {
    fun encodeMessage(message: T?): ByteBuffer?
    fun decodeMessage(message: ByteBuffer?): T?
}

open class StandardMessageCodec : MessageCodec<Any?> {
    override fun encodeMessage(message: Any?): ByteBuffer? {
        if (message == null) return null
        val bytes = ByteArrayOutputStream()
        writeValue(DataOutputStream(bytes), message)
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    /**
     * Reads from the buffer's first byte whatever its position and ignores trailing bytes; the
     * Flutter codec reads from the position and throws on leftovers.
     */
    override fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        return readValue(DataInputStream(ByteArrayInputStream(bytesOf(message))))
    }

    /**
     * Values are written big-endian with four-byte sizes and no padding, unlike the Flutter
     * codec's native byte order, short size prefixes and alignment, so these bytes differ from
     * Flutter's.
     */
    fun writeValue(out: DataOutputStream, value: Any?) {
        when (value) {
            null -> out.writeByte(0)
            true -> out.writeByte(1)
            false -> out.writeByte(2)
            is Int, is Short, is Byte -> { out.writeByte(3); out.writeInt((value as Number).toInt()) }
            is Long -> { out.writeByte(4); out.writeLong(value) }
            is Float, is Double -> { out.writeByte(6); out.writeDouble((value as Number).toDouble()) }
            is CharSequence -> { out.writeByte(7); writeBytes(out, value.toString().toByteArray()) }
            is ByteArray -> { out.writeByte(8); writeBytes(out, value) }
            is IntArray -> { out.writeByte(9); out.writeInt(value.size); value.forEach(out::writeInt) }
            is LongArray -> { out.writeByte(10); out.writeInt(value.size); value.forEach(out::writeLong) }
            is DoubleArray -> { out.writeByte(11); out.writeInt(value.size); value.forEach(out::writeDouble) }
            is Collection<*> -> { out.writeByte(12); out.writeInt(value.size); value.forEach { writeValue(out, it) } }
            is Map<*, *> -> {
                out.writeByte(13); out.writeInt(value.size)
                value.forEach { (k, v) -> writeValue(out, k); writeValue(out, v) }
            }
            is Enum<*> -> writeValue(out, value.name)
            else -> throw IllegalArgumentException("Unsupported value: '$value' of type '${value.javaClass}'")
        }
    }

    fun readValue(input: DataInputStream): Any? = when (val type = input.readByte().toInt()) {
        0 -> null
        1 -> true
        2 -> false
        3 -> input.readInt()
        4 -> input.readLong()
        6 -> input.readDouble()
        7 -> String(readBytes(input))
        8 -> readBytes(input)
        9 -> IntArray(input.readInt()) { input.readInt() }
        10 -> LongArray(input.readInt()) { input.readLong() }
        11 -> DoubleArray(input.readInt()) { input.readDouble() }
        12 -> ArrayList<Any?>().apply { repeat(input.readInt()) { add(readValue(input)) } }
        13 -> HashMap<Any?, Any?>().apply { repeat(input.readInt()) { put(readValue(input), readValue(input)) } }
        else -> throw IllegalArgumentException("Message corrupted: type $type")
    }

    private fun writeBytes(out: DataOutputStream, bytes: ByteArray) {
        out.writeInt(bytes.size)
        out.write(bytes)
    }

    private fun readBytes(input: DataInputStream) = ByteArray(input.readInt()).also(input::readFully)

    companion object {
        @JvmField val INSTANCE = StandardMessageCodec()

        internal fun bytesOf(buffer: ByteBuffer): ByteArray {
            val copy = buffer.duplicate()
            copy.rewind()
            return ByteArray(copy.remaining()).also(copy::get)
        }
    }
}

class FlutterException(val code: String, message: String?, val details: Any?) : RuntimeException(message)

interface MethodCodec {
    fun encodeMethodCall(methodCall: MethodCall): ByteBuffer
    fun decodeMethodCall(methodCall: ByteBuffer?): MethodCall
    fun encodeSuccessEnvelope(result: Any?): ByteBuffer
    fun encodeErrorEnvelope(errorCode: String, errorMessage: String?, errorDetails: Any?): ByteBuffer
    fun decodeEnvelope(envelope: ByteBuffer): Any?
}

/** A call is its method name then its arguments; an envelope is 0 and a result, or 1, code, message and details. */
class StandardMethodCodec(private val messageCodec: StandardMessageCodec = StandardMessageCodec.INSTANCE) : MethodCodec {
    override fun encodeMethodCall(methodCall: MethodCall) = encode { writeValue(it, methodCall.method); writeValue(it, methodCall.arguments) }

    override fun decodeMethodCall(methodCall: ByteBuffer?): MethodCall {
        val input = input(methodCall ?: throw IllegalArgumentException("Method call corrupted"))
        val method = messageCodec.readValue(input) as? String ?: throw IllegalArgumentException("Method call corrupted")
        return MethodCall(method, messageCodec.readValue(input))
    }

    override fun encodeSuccessEnvelope(result: Any?) = encode { it.writeByte(0); writeValue(it, result) }

    override fun encodeErrorEnvelope(errorCode: String, errorMessage: String?, errorDetails: Any?) =
        encode { it.writeByte(1); writeValue(it, errorCode); writeValue(it, errorMessage); writeValue(it, errorDetails) }

    /**
     * Any non-zero flag is read as an error and bad field types throw ClassCastException; the
     * Flutter codec throws IllegalArgumentException for both.
     */
    override fun decodeEnvelope(envelope: ByteBuffer): Any? {
        val input = input(envelope)
        if (input.readByte().toInt() == 0) return messageCodec.readValue(input)
        val code = messageCodec.readValue(input) as String
        val message = messageCodec.readValue(input) as String?
        throw FlutterException(code, message, messageCodec.readValue(input))
    }

    private fun writeValue(out: DataOutputStream, value: Any?) = messageCodec.writeValue(out, value)

    private fun encode(write: StandardMessageCodec.(DataOutputStream) -> Unit): ByteBuffer {
        val bytes = ByteArrayOutputStream()
        messageCodec.write(DataOutputStream(bytes))
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    private fun input(buffer: ByteBuffer) = DataInputStream(ByteArrayInputStream(StandardMessageCodec.bytesOf(buffer)))

    companion object {
        @JvmField val INSTANCE = StandardMethodCodec()
    }
}

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> arguments(): T = arguments as T

    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = when (arguments) {
        null -> null
        is Map<*, *> -> arguments[key] as T?
        else -> throw ClassCastException("arguments are not a map")
    }

    /**
     * Non-map arguments give false here, whereas the Flutter MethodCall throws ClassCastException
     * for them.
     */
    fun hasArgument(key: String) = (arguments as? Map<*, *>)?.containsKey(key) ?: false
}

class MethodChannel @JvmOverloads constructor(
    private val messenger: BinaryMessenger,
    val name: String,
    private val codec: MethodCodec = StandardMethodCodec.INSTANCE,
) {
    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun invokeMethod(method: String, arguments: Any?) = invokeMethod(method, arguments, null)

    fun invokeMethod(method: String, arguments: Any?, callback: Result?) {
        messenger.send(name, codec.encodeMethodCall(MethodCall(method, arguments)), callback?.let {
            BinaryMessenger.BinaryReply { reply ->
                if (reply == null) return@BinaryReply it.notImplemented()
                // An exception other than FlutterException, or one thrown by the callback,
                // propagates here; the Flutter channel catches and logs it.
                val result = try {
                    codec.decodeEnvelope(reply)
                } catch (e: FlutterException) {
                    return@BinaryReply it.error(e.code, e.message, e.details)
                }
                it.success(result)
            }
        })
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler?.let {
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                try {
                    it.onMethodCall(codec.decodeMethodCall(message), object : Result {
                        override fun success(result: Any?) = reply.reply(codec.encodeSuccessEnvelope(result))
                        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                            reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails))
                        override fun notImplemented() = reply.reply(null)
                    })
                } catch (e: RuntimeException) {
                    Log.e("MethodChannel#$name", "Failed to handle method call", e)
                    // The stack trace goes in the details field, whereas the Flutter channel sends
                    // it as a separate fourth envelope field and leaves details null.
                    reply.reply(codec.encodeErrorEnvelope("error", e.message, Log.getStackTraceString(e)))
                }
            }
        })
    }
}

/** A stream over a channel: "listen" and "cancel" calls reach the stream handler; events go back as envelopes. */
class EventChannel @JvmOverloads constructor(
    private val messenger: BinaryMessenger,
    val name: String,
    private val codec: MethodCodec = StandardMethodCodec.INSTANCE,
) {
    interface EventSink {
        fun success(event: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun endOfStream()
    }

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink)
        fun onCancel(arguments: Any?)
    }

    fun setStreamHandler(handler: StreamHandler?) {
        messenger.setMessageHandler(name, handler?.let {
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                val call = codec.decodeMethodCall(message)
                when (call.method) {
                    "listen" -> {
                        // No active sink is tracked, so a new listen does not cancel the old one,
                        // events after cancel or endOfStream still go out, and cancel always
                        // succeeds; the Flutter channel guards all three.
                        it.onListen(call.arguments, object : EventSink {
                            override fun success(event: Any?) = messenger.send(name, codec.encodeSuccessEnvelope(event))
                            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                                messenger.send(name, codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails))
                            override fun endOfStream() = messenger.send(name, null)
                        })
                        reply.reply(codec.encodeSuccessEnvelope(null))
                    }
                    "cancel" -> {
                        it.onCancel(call.arguments)
                        reply.reply(codec.encodeSuccessEnvelope(null))
                    }
                    else -> reply.reply(null)
                }
            }
        })
    }
}
