/*
 * Creates JPEG temp files in the app's external pictures folder. Each file is named from the
 * current month, day and time, and creation may throw IOException.
 */
package ru.elranor.android.sdk.navigator.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

object ImagePicker {

    val df by lazy {
        SimpleDateFormat("MMdd_HHmmss")
    }

    @Throws(IOException::class)
    fun createImageFile(context: Context): File {
        // Create an image file name
        val imageFileName = "img_${df.format(Date())}"

        // For example, at 14:05:09 on 7 March the prefix is "img_0307_140509". createTempFile then
        // adds random digits before ".jpg", so two calls in the same second still give different
        // files.
        return File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)  /* directory */
        )
    }

}
