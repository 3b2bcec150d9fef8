/*
 * Shows story preview tiles in a recycler list. The nested factory inflates each tile at a fixed
 * width and height, and the holder binds a PlusStoryListItem into it. Binding stores the story,
 * then either loads its preview image or shows an animated placeholder. A throttled click reports
 * the stored story together with the tile's on-screen bounds.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewmodels

import images.ImageLoader
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import clicks.throttleFirstClick as setOnThrottleClickListener
import ru.elranor.android.sdk.navigator.models.data.PlusStory
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.show
import ru.yandex.mobile.gasstations.R
import stories.PlusStoryListItem
import recycler.ListItem
import recycler.ListItemViewHolder
import recycler.ViewHolderFactory

internal class StoryPreViewHolder(
    view: View,
    onStoryClick: (PlusStory, Rect) -> Unit
) : ListItemViewHolder<ListItem>(view) {

    /**
     * Set on every bind and read by the click handler; it is null when the bound item has no
     * story, and then clicks do nothing.
     */
    private var story: PlusStory? = null

    class StoryPreViewFactory(
        inflater: LayoutInflater,
        private val onStoryClick: (PlusStory, Rect) -> Unit,
        private val width: Int,
        private val height: Int
    ) : ViewHolderFactory(inflater) {

        override fun createViewHolder(parent: ViewGroup): ListItemViewHolder<ListItem> {
            val view: View =
                layoutInflater.inflate(R.layout.tanker_item_story_preview, parent, false).apply {
                    // Replacing the layout params gives every tile exactly the width and height
                    // passed to the factory.
                    layoutParams = ViewGroup.LayoutParams(width, height)
                }
            return StoryPreViewHolder(view, onStoryClick)
        }
    }

    init {
        view.setOnThrottleClickListener {
            val story = story ?: return@setOnThrottleClickListener
            // The tile's visible area is captured in screen coordinates at click time, so the
            // callback gets the current bounds of the tapped tile.
            val rect = Rect()
            itemView.getGlobalVisibleRect(rect)
            onStoryClick.invoke(story, rect)
        }
    }

    override fun bind(item: ListItem) {
        item as PlusStoryListItem
        story = item.story

        // Stays false when the story is null or its preview is null or empty, and the placeholder
        // is then shown again after being hidden.
        var loaded = false

        item.story?.let {

            updateStubVisibility(visible = false)

            it.preview?.takeIf { it.isNotEmpty() }?.let {
                ImageLoader.load(
                    itemView.findViewById(R.id.tankerIv), it
                )

                loaded = true
            }
        }

        if (!loaded) {
            updateStubVisibility(visible = true)
        }
    }

    private fun updateStubVisibility(visible: Boolean) {
        val stubView = itemView.findViewById<View>(R.id.tankerStubView)

        if (visible) {
            // The alpha animation runs on the placeholder only while it is shown; hiding cancels
            // it so a reused tile does not keep animating.
            val anim = AnimationUtils.loadAnimation(itemView.context, R.anim.alpha)
            anim?.let { stubView.startAnimation(it) }
            itemView.findViewById<View>(R.id.tankerStubView).show()
        } else {
            stubView.animation?.cancel()
            itemView.findViewById<View>(R.id.tankerStubView).hide()
        }
    }
}
