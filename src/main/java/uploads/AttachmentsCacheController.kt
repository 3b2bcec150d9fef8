package uploads

import com.yandex.messaging.internal.view.attach.AttachInfo

/** The device's copy of each image uploaded from it, by the id the server keeps it under. */
class AttachmentsCacheController {
    private val stored = HashMap<String, AttachInfo>()

    fun store(fileId: String, info: AttachInfo) {
        stored[fileId] = info
    }
}
