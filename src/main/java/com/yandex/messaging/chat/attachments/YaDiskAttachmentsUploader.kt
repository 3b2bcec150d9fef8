package com.yandex.messaging.chat.attachments

import com.yandex.messaging.internal.pending.OutgoingAttachment
import outgoing.OutgoingMessage

/**
 * Uploads a message's files to the user's disk service instead of the chat's storage. This program
 * has no disk service, so the disk is never available here.
 */
class YaDiskAttachmentsUploader {
    suspend fun upload(message: OutgoingMessage, attachments: List<OutgoingAttachment>): UploadResult = UploadResult.Unavailable
}
