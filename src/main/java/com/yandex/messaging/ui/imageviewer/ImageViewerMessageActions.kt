package com.yandex.messaging.ui.imageviewer

/** Which message actions the image viewer offers where a message allows them, and how it shows them. */
class ImageViewerMessageActions(
    val canShare: Boolean,
    val canForward: Boolean,
    val canDelete: Boolean,
    val canReply: Boolean,
    val canSave: Boolean,
    val displayMode: DisplayMode = DisplayMode.SHOWN,
) {
    /** Whether the actions' bar shows under the image. */
    enum class DisplayMode { SHOWN, HIDDEN }
}
