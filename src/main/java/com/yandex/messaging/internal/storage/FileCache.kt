package com.yandex.messaging.internal.storage

import android.os.Environment
import java.io.File

/** The server's files kept on this device: those saved to its downloads (as ChatActions.saveFile saves them). */
class FileCache {
    /** The path of the file [fileId] on this device, or null where it is not kept. */
    fun pathOf(fileId: String): String? =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileId.substringAfterLast('/')).takeIf { it.exists() }?.path
}
