package com.yandex.messaging.attachments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.provider.OpenableColumns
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
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        val size = resolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { if (it.moveToFirst()) it.getLong(0) else null }
        return AttachmentsResult.Single(ImageFileInfo(uri, resolver.getType(uri), size ?: 0, ImageFileInfo.Dimensions(bounds.outWidth, bounds.outHeight)))
    }

    private companion object {
        const val REQUEST_CODE = 0x6A7
    }
}
