package com.yandex.messaging.chat.attachments

import android.net.Uri
import com.yandex.messaging.internal.net.file.FileUploader
import com.yandex.messaging.internal.pending.OutgoingAttachment
import files.UploadedFile
import requests.UploadRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import pending.PendingMessage
import di.Provider
import uploads.AttachmentsCacheController
import uploads.UploadCallback
import kotlin.coroutines.coroutineContext

class AttachmentsUploader (
    private val fileUploader: Provider<FileUploader>,
    private val attachmentsSharingController: AttachmentsSharingController,
    private val attachmentsCacheController: AttachmentsCacheController
) {

    suspend fun uploadAttachments(chatId: String, pendingMessage: PendingMessage): AttachmentUploadResult {
        // A message without attachments succeeds with an empty list.
        val attachments = pendingMessage.attachments
            ?: return AttachmentUploadResult.Success(emptyList())

        val messageId = pendingMessage.messageId

        val fileUploadRequests = attachments.filterIsInstance<OutgoingAttachment.NewAttachment>()
            .map { UploadRequest(chatId, messageId, Uri.parse(it.uri)) }
        val filesToShare = attachments.filterIsInstance<OutgoingAttachment.ExistingAttachment>()

        val sharedFiles = attachmentsSharingController.shareAttachments(chatId, filesToShare)
        val uploadedFiles = uploadFiles(fileUploadRequests)

        // Newly uploaded files come first, then shared ones.
        val allFiles = uploadedFiles + sharedFiles

        // Only files whose info builds are cached, but the result still returns every file.
        allFiles
            .asSequence()
            .filter { it.info.build() }
            .forEach { attachmentsCacheController.store(it.id, it.info) }

        return AttachmentUploadResult.Success(allFiles)
    }

    @Suppress("DeferredResultUnused")
    private suspend fun uploadFiles(uploadRequests: List<UploadRequest>): List<UploadedFile> {
        // With no new attachments the uploader is never requested.
        if (uploadRequests.isEmpty()) {
            return emptyList()
        }

        return withContext(coroutineContext) {
            suspendCancellableCoroutine { cont ->
                val call =
                    fileUploader.get().upload(uploadRequests, UploadCallback(cont))
                // On cancellation the upload call is closed on the IO dispatcher rather than
                // inside the handler; a null call is skipped.
                cont.invokeOnCancellation {
                    launch(Dispatchers.IO) {
                        call?.close()
                    }
                }
            }
        }
    }

}
