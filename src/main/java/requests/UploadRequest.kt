package requests

import android.net.Uri

/** A file of the device at [uri] to upload for the message [messageId] of [chatId]. */
class UploadRequest(val chatId: String, val messageId: String, val uri: Uri)
