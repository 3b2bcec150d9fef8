package com.yandex.messaging.attachments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.annotation.StringRes
import com.yandex.messaging.files.ImageFileInfo

/** The kinds of files that can be picked, by their MIME type. */
enum class AttachmentsFileTypes(val mimeType: String) {
    IMAGES("image/*"),
}

/** A pick of files of [fileTypes]; [permissionMessage] says why storage is read. */
class AttachmentsPickRequest(val fileTypes: AttachmentsFileTypes, @StringRes val permissionMessage: Int)

/** What the user picked. */
sealed class AttachmentsResult {
    class Single(val fileInfo: ImageFileInfo) : AttachmentsResult()
    class Multiple(val files: List<ImageFileInfo>) : AttachmentsResult()
    object Cancelled : AttachmentsResult()
}

/** Lets the user pick an image from the device's documents, and reads the one picked. */
class AttachmentsController(private val context: Context) {

    fun pick(request: AttachmentsPickRequest, start: (Intent, Int) -> Unit) =
        start(Intent(Intent.ACTION_GET_CONTENT).setType(request.fileTypes.mimeType).addCategory(Intent.CATEGORY_OPENABLE), REQUEST_CODE)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): AttachmentsResult {
        val uri = data?.data
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || uri == null) return AttachmentsResult.Cancelled
        val resolver = context.contentResolver
        // Read whole: its bounds and its size hold for any picker's uri, a file's too (which has no size column).
        val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return AttachmentsResult.Cancelled
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        return AttachmentsResult.Single(ImageFileInfo(uri, resolver.getType(uri), bytes.size.toLong(), ImageFileInfo.Dimensions(bounds.outWidth, bounds.outHeight)))
    }

    private companion object {
        const val REQUEST_CODE = 0x6A7
    }
}
