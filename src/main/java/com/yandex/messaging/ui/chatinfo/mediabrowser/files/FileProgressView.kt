package com.yandex.messaging.ui.chatinfo.mediabrowser.files

import android.content.Context
import android.content.res.ColorStateList
import android.text.format.Formatter
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.yandex.messaging.internal.net.file.FileProgressObservable
import com.yandex.messaging.internal.net.file.CacheManager
import com.yandex.messaging.files.FileIcons
import java.io.Closeable

/**
 * A file's icon and size in a row: the icon of its type, or the loading one in the accent colour
 * from the start of its download until its end.
 */
class FileProgressView(
    private val context: Context,
    private val imageView: ImageView,
    private val fileSizeView: TextView,
    private val fileProgressObservable: FileProgressObservable,
    cacheManager: CacheManager,
    private val fileIcons: FileIcons,
    @DrawableRes private val placeholderResId: Int,
    @DrawableRes downloadIndicatorResId: Int,
    @DrawableRes private val loadingResId: Int,
    private val accentColor: Int,
    private val secondaryColor: Int,
    iconPadding: Float,
) {
    /** A download of the file bound is running. */
    var isActive = false
        private set

    /** A download of the file bound was started since it was bound. */
    var isStarted = false
        private set

    private var file: FilesBrowserItem.File? = null

    /** Listens for the end of the download started, while it runs. */
    private var endSubscription: Closeable? = null

    init {
        val padding = iconPadding.toInt()
        imageView.setPadding(padding, padding, padding, padding)
    }

    fun bind(chatId: String, file: FilesBrowserItem.File, start: Long, end: Long?) {
        this.file = file
        showIcon()
        fileSizeView.text = end?.let { Formatter.formatShortFileSize(context, it - start) }
    }

    fun startDownload() {
        isStarted = true
        isActive = true
        endSubscription = file?.fileId?.let { fileProgressObservable.listenEnd(it, ::showIcon) }
        imageView.setImageResource(loadingResId)
        imageView.imageTintList = ColorStateList.valueOf(accentColor)
    }

    fun clear() {
        stopListening()
        isStarted = false
        isActive = false
        imageView.setImageDrawable(null)
        fileSizeView.text = null
    }

    /** The file's own icon, with no download running: a new one may be started. */
    private fun showIcon() {
        stopListening()
        isStarted = false
        isActive = false
        imageView.setImageResource(file?.fileName?.let(fileIcons::icon) ?: placeholderResId)
        imageView.imageTintList = ColorStateList.valueOf(secondaryColor)
    }

    private fun stopListening() {
        endSubscription?.close()
        endSubscription = null
    }
}
