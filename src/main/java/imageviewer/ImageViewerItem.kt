package imageviewer

import com.yandex.messaging.ui.imageviewer.ImageViewerInfo

/** A page of the image viewer: the image it shows. */
class ImageViewerItem(val info: ImageViewerInfo)
