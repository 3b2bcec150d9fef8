package voice

import android.net.Uri

/** A recorded voice message's file to upload for the message with [payloadId] in [chatId]. */
class VoiceUploadRequest(val chatId: String, val payloadId: String, val wasRecognized: Boolean, val uri: Uri)
