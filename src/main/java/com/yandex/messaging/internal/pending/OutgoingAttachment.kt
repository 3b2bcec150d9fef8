package com.yandex.messaging.internal.pending

/**
 * An attachment of a message being sent: a file of the device to upload for it, or one already on
 * the server.
 */
sealed class OutgoingAttachment {
    /** A file of the device to upload for this message; its id is the file's uri. */
    open class NewAttachment(val fileId: String) : OutgoingAttachment() {
        val uri: String get() = fileId
    }

    /** A new attachment as the pending queue keeps it, by its id. */
    class AttachmentId(id: String) : NewAttachment(id)

    /** A file already on the server, by its id in the chat it was sent to, with what is known of it. */
    class ExistingAttachment(
        val existingId: String,
        val originalChatId: String,
        val uri: String? = null,
        val fileName: String? = null,
        val fileSize: Long = 0,
        val mimeType: String? = null,
        val width: Int = 0,
        val height: Int = 0,
    ) : OutgoingAttachment()
}
