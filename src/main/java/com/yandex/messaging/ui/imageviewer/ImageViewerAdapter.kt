/*
 * The pager asks getCount and instantiateItem for pages. Each page is a ViewHolder that inflates
 * its layout, hooks its progress indicator to the error binding and owns a MessageImageLoader.
 * instantiateItem adds the holder's view to the container before binding the item to it.
 */
package com.yandex.messaging.ui.imageviewer

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.yandex.images.ImageManager
import com.yandex.messaging.Analytics
import com.yandex.messaging.internal.view.custom.ProgressIndicator
import com.yandex.messaging.internal.view.timeline.MessageImageLoader
import experiments.ExperimentConfig
import imageviewer.ImageViewerItem
import ru.yandex.mobile.gasstations.R
import viewutils.inflate

/**
 * The image viewer's pages, one an item: the image loaded no larger than the screen (a messenger image from the file
 * server [fileUrl]), or the error if it fails. The items may change: each change lays out every page again.
 */
class ImageViewerAdapter(
    val context: Context,
    private val items: List<ImageViewerItem>,
    private val imageManager: ImageManager,
    private val fileUrl: String,
) : PagerAdapter() {

    override fun getCount() = items.size

    /**
     * POSITION_NONE makes the ViewPager destroy and recreate every page on notifyDataSetChanged,
     * so no page keeps a removed or moved item.
     */
    override fun getItemPosition(page: Any) = POSITION_NONE

    /**
     * The page object is the ViewHolder, so a view matches only its own holder's root.
     */
    override fun isViewFromObject(view: View, page: Any) = (page as ViewHolder).itemView === view

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val holder = ViewHolder(container)
        container.addView(holder.itemView)
        BindImageLambda(holder, items[position])(null)
        return holder
    }

    override fun destroyItem(container: ViewGroup, position: Int, page: Any) = container.removeView((page as ViewHolder).itemView)

    /**
     * Inner, so the holder can reach the adapter's imageManager and fileUrl.
     */
    inner class ViewHolder(parent: ViewGroup) {
        val itemView: View = parent.inflate(R.layout.msg_vh_image_viewer_page)
        val adapter: ImageViewerAdapter get() = this@ImageViewerAdapter
        val errorView: TextView = itemView.findViewById(R.id.image_viewer_error)
        private val progress: ProgressIndicator = itemView.findViewById<ProgressIndicator>(R.id.image_viewer_progress).also {
            it.onStateChanged = BindErrorLambda(this)
        }
        // Each holder gets its own loader with a new Analytics, a default ExperimentConfig, a
        // predicate that always answers false, and square corners.
        val imageLoader = MessageImageLoader(
            itemView.findViewById(R.id.image_viewer_image), progress, imageManager, Analytics(), object : ExperimentConfig {}, { false }, rounded = false, fileUrl
        )
    }
}
