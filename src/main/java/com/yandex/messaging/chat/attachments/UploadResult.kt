package com.yandex.messaging.chat.attachments

import com.yandex.messaging.internal.entities.MessageData

/** How uploading a message's files ended: the message's data with the uploaded files, or why not. */
sealed class UploadResult {
    class Success(val data: MessageData) : UploadResult()

    /** The upload broke off. */
    object Failed : UploadResult()

    /** The server refused a file. */
    object Rejected : UploadResult()

    /** The user stopped it. */
    object Aborted : UploadResult()

    /** The storage cannot be reached. */
    object Unavailable : UploadResult()
}
