/*
 * Predicate that keeps only the viewer items whose message reference equals the target reference,
 * compared with equals, so matching depends on LocalMessageRef's equality.
 */
package com.yandex.messaging.ui.imageviewer

import com.yandex.messaging.internal.LocalMessageRef
import imageviewer.ImageViewerItem

class GalleryTargetFilter(
    private val targetRef: LocalMessageRef
) : (ImageViewerItem) -> Boolean {
    override fun invoke(item: ImageViewerItem): Boolean {
        return item.info.messageRef == targetRef
    }
}
