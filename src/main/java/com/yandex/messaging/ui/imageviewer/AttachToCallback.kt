/*
 * Prepares an image-viewer transformer for a ViewPager: it drops pending jobs, applies the
 * transformer to the current page at zero offset, then registers it for page changes, which is why
 * the current page is styled even before any scroll, and always returns true.
 */
package com.yandex.messaging.ui.imageviewer

import androidx.viewpager.widget.ViewPager
import imageviewer.ImageViewerActionsTransformer

class AttachToCallback(
    private val transformer: ImageViewerActionsTransformer,
    private val viewPager: ViewPager
) : Function0<Boolean> {
    override fun invoke(): Boolean {
        transformer.pendingJobs.clear()
        transformer.updatePage(viewPager.currentItem, 0f)
        viewPager.addOnPageChangeListener(transformer)
        return true
    }
}
