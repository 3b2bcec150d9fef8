/*
 * Chains two cancelable steps, a retried upload of the voice file and then the handler's send;
 * current holds whichever step is in flight, so cancel always reaches the running one.
 */
package sending

import com.yandex.messaging.Cancelable
import com.yandex.messaging.internal.authorized.chat.ChatOutgoingMessageHandler
import com.yandex.messaging.internal.entities.FileUploadResponseData
import com.yandex.messaging.internal.entities.VoiceMessageData
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.internal.net.UploadVoiceFileCall
import okhttp3.RequestBody.Companion.asRequestBody
import outgoing.OutgoingMessage
import outgoing.OutgoingMessageCallback
import voice.VoiceUploadRequest
import java.io.File

/**
 * Sends a voice message: its recorded file is uploaded under the message's payload id, and the
 * message goes out with the file id the server gave it.
 */
class VoiceMessageSender(
    private val handler: ChatOutgoingMessageHandler,
    request: VoiceUploadRequest,
    private val message: OutgoingMessage,
    private val internalId: Long,
    private val callback: OutgoingMessageCallback,
) : Cancelable {
    /**
     * Runs at construction: the request's uri must have a path or checkNotNull throws, and the
     * file becomes a body with no media type.
     */
    private var current: Cancelable = handler.apiCalls.let { calls ->
        val body = File(checkNotNull(request.uri.path)).asRequestBody(null)
        // Until the upload succeeds, current is the retrier's wrapper around the upload call.
        calls.retrierFactory.create(UploadVoiceFileCall(calls, request.payloadId, body, request.wasRecognized,
            object : AuthorizedApiCalls.Callback2<FileUploadResponseData> {
                // The message's data must be VoiceMessageData, else the cast throws; the file id
                // is stored before sending.
                override fun onResult(result: FileUploadResponseData) {
                    (message.data as VoiceMessageData).fileId = result.fileId
                    // Reassigning current hands cancellation to the send step.
                    current = handler.send(message, internalId, callback)
                }
            }))
    }

    override fun cancel() = current.cancel()
}
