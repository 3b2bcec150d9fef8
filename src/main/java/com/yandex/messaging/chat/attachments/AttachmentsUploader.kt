/*
 * Sends a pending message's attachments and turns the result into message data. New attachments
 * are uploaded from their URIs through the file uploader in one suspended call, while existing
 * ones go through the sharing controller. Both lists are joined, and images among them are stored
 * in the attachments cache. upload builds on uploadAttachments and needs exactly one resulting
 * file.
 */
package com.yandex.messaging.chat.attachments

import android.net.Uri
import com.yandex.messaging.internal.net.file.FileUploader
import com.yandex.messaging.internal.pending.OutgoingAttachment
import files.UploadedFile
import requests.UploadRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import outgoing.OutgoingMessage
import di.Provider
import uploads.AttachmentsCacheController
import uploads.UploadCallback
import java.io.IOException
import kotlin.coroutines.coroutineContext
import com.yandex.messaging.internal.entities.FileMessageData
import com.yandex.messaging.internal.entities.ImageMessageData

class AttachmentsUploader (
    private val fileUploader: Provider<FileUploader>,
    private val attachmentsSharingController: AttachmentsSharingController,
    private val attachmentsCacheController: AttachmentsCacheController
) {

    suspend fun uploadAttachments(chatId: String, pendingMessage: OutgoingMessage): AttachmentUploadResult {
        // A message with null attachments yields Success with an empty list and touches neither
        // the sharing controller nor the uploader.
        val attachments = pendingMessage.attachments
            ?: return AttachmentUploadResult.Success(emptyList())

        val messageId = pendingMessage.messageId

        val fileUploadRequests = attachments.filterIsInstance<OutgoingAttachment.NewAttachment>()
            .map { UploadRequest(chatId, messageId, Uri.parse(it.uri)) }
        val filesToShare = attachments.filterIsInstance<OutgoingAttachment.ExistingAttachment>()

        // Sharing finishes before uploading starts, and the joined list puts uploaded files first,
        // so attachments [Existing A, New B] come back as [B, A].
        val sharedFiles = attachmentsSharingController.shareAttachments(chatId, filesToShare)
        val uploadedFiles = uploadFiles(fileUploadRequests)

        val allFiles = uploadedFiles + sharedFiles

        // Only images are cached, but the result still returns every file.
        allFiles
            .asSequence()
            .filter { it.info.isImage }
            .forEach { attachmentsCacheController.store(it.id, it.info) }

        return AttachmentUploadResult.Success(allFiles)
    }

    /**
     * Uploads the message's file; the message goes out with it as its data, an image or a file.
     * An upload that breaks off fails.
     */
    suspend fun upload(chatId: String, message: OutgoingMessage): UploadResult {
        val result = try {
            uploadAttachments(chatId, message)
        } catch (e: IOException) {
            return UploadResult.Failed
        }
        // The cast holds because uploadAttachments only returns Success; single() throws when the
        // message gives zero files or more than one.
        val file = (result as AttachmentUploadResult.Success).files.single()
        // Image data takes animated from isGif, and other files carry only their name.
        val data = if (file.info.isImage) ImageMessageData(animated = file.info.isGif, fileName = file.info.fileName) else FileMessageData(file.info.fileName)
        return UploadResult.Success(data.apply { fileId = file.id })
    }

    @Suppress("DeferredResultUnused")
    private suspend fun uploadFiles(uploadRequests: List<UploadRequest>): List<UploadedFile> {
        // An empty request list skips the uploader entirely.
        if (uploadRequests.isEmpty()) {
            return emptyList()
        }

        return withContext(coroutineContext) {
            // The coroutine resumes only through the UploadCallback given cont.
            suspendCancellableCoroutine { cont ->
                val call =
                    fileUploader.get().upload(uploadRequests, UploadCallback(cont))
                // Closing runs in a non-cancellable coroutine on the IO dispatcher; a null call
                // leaves nothing to close.
                cont.invokeOnCancellation {
                    launch(NonCancellable + Dispatchers.IO) {
                        call?.close()
                    }
                }
            }
        }
    }

}
