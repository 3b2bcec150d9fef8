package files

import com.yandex.messaging.internal.view.attach.AttachInfo

/** A file of a message that the server keeps under [id]: uploaded from the device, or shared from another chat. */
class UploadedFile(val id: String, val info: AttachInfo)
