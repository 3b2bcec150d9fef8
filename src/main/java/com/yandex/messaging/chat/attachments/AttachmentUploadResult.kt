package com.yandex.messaging.chat.attachments

import files.UploadedFile

/** What uploading a message's attachments gave: the files as the server keeps them, new ones first. */
sealed class AttachmentUploadResult {
    class Success(val files: List<UploadedFile>) : AttachmentUploadResult()
}
