/*
 * Re-shares attachments that already exist in other chats into a destination chat. Attachments are
 * grouped by source chat, one share request is sent per group, and the requests run one after
 * another. Each file id the server returns becomes an UploadedFile whose metadata is copied from
 * the matching original attachment. Results from all groups are concatenated in group order.
 */
package com.yandex.messaging.chat.attachments

import android.net.Uri
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.internal.net.shareFiles
import com.yandex.messaging.internal.pending.OutgoingAttachment
import com.yandex.messaging.internal.view.attach.AttachInfo
import com.yandex.messaging.network.dto.ShareFileParams
import files.UploadedFile
import dagger.Lazy

class AttachmentsSharingController(
    private val apiCalls: Lazy<AuthorizedApiCalls>
) {

    suspend fun shareAttachments(chatId: String, existingAttachments: List<OutgoingAttachment.ExistingAttachment>): List<UploadedFile> {
        val existingObjectsById: Map<String, OutgoingAttachment.ExistingAttachment>
        // associateBy keeps the last attachment when two share an existingId.
        existingObjectsById = existingAttachments.associateBy { it.existingId }

        // groupBy keeps the order in which source chats first appear; attachments from chats A, B,
        // A yield two requests: A with two ids, then B with one.
        val infosByOriginalChatId = existingAttachments.groupBy { it.originalChatId }
        val shareFileParams: List<ShareFileParams>
        shareFileParams = infosByOriginalChatId.map { (originalChatId, attachments) ->
            ShareFileParams(
                fileIds = attachments.map { it.existingId }.toTypedArray(),
                sourceChatId = originalChatId,
                destinationChatId = chatId
            )
        }
        val sharingTask = mutableListOf<UploadedFile>()
        for (params in shareFileParams) {
            // A call that throws ends the loop, and results from earlier groups are lost.
            sharingTask += shareFiles(params, existingObjectsById)
        }
        return sharingTask
    }

    private suspend fun shareFiles(params: ShareFileParams, fileObjects: Map<String, OutgoingAttachment.ExistingAttachment>): List<UploadedFile> {
        // A missing response value or missing fileIds makes this group contribute an empty list.
        val newIds: Array<String>? = apiCalls.get().shareFiles(params).value()?.fileIds

        // the returned ids are matched by position to the requested file ids
        return newIds?.mapIndexed { index, newId ->
            val fileId = params.fileIds[index]
            val existingInfo = requireNotNull(fileObjects[fileId])
            val newInfo = AttachInfo(
                uri = existingInfo.uri?.let { Uri.parse(it) } ?: Uri.EMPTY,
                existingFileId = existingInfo.existingId,
                originalChatId = existingInfo.originalChatId,
                fileName = existingInfo.fileName,
                fileSize = existingInfo.fileSize,
                mimeType = existingInfo.mimeType,
                imageSizeWidth = existingInfo.width,
                imageSizeHeight = existingInfo.height)
            // The server-issued id is paired with info that still carries the source file id and
            // source chat.
            UploadedFile(newId, newInfo)
        } ?: emptyList()
    }
}
