package com.yandex.messaging.internal.pending

/**
 * An attachment of a message being sent: a file uploaded for it, or one already on the server.
 */
sealed class OutgoingAttachment {
    /** A file uploaded for this message, by its upload id. */
    class AttachmentId(val id: String) : OutgoingAttachment()

    /** A file already on the server, by its file id. */
    class ExistingAttachment(val fileId: String) : OutgoingAttachment()
}
