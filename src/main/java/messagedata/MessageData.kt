package messagedata

import android.net.Uri

/** What a message notification tells of its message: who sent it, its text, when it came (ms) and its attached data. */
class MessageData(val senderName: String?, val text: CharSequence?, val receiveTime: Long, val senderInfo: SenderInfo? = null) {
    class SenderInfo(val dataMimeType: String, val dataUri: Uri)
}
