package com.yandex.messaging.ui.chatinfo.mediabrowser.files

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap

/** Opens a file of the server's ([fileUrl]) in the app that views its type. */
class FileOpenHelper(private val context: Context, private val fileUrl: String) {
    fun openFile(fileId: String, fileName: String) {
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substringAfterLast('.', "").lowercase()) ?: "*/*"
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(fileUrl.trimEnd('/') + "/" + fileId), type)
        context.startActivity(intent)
    }
}
