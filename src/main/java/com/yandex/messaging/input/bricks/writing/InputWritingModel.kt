package com.yandex.messaging.input.bricks.writing

import com.yandex.messaging.internal.view.attach.AttachInfo

/** The message being written: the files attached to it, sent with its text. */
class InputWritingModel {
    var attachments: List<AttachInfo> = emptyList()
        private set

    fun updateAttachments(files: List<AttachInfo>) {
        attachments = files
    }
}
