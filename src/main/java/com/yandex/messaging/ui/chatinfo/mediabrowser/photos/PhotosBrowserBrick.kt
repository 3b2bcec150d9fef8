/*
 * Builds the media tab from the chat's IMAGE and GALLERY messages. The loader lambda maps each
 * message that has an image file id to a PhotosItem whose address is the profile's file server
 * joined with that id. The brick installs its own grid layout because the base is told not to set
 * up the recycler, and PhotosBrowserAdapter binds the photo cells.
 */
package com.yandex.messaging.ui.chatinfo.mediabrowser.photos

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yandex.images.ImageManager
import com.yandex.messaging.Analytics
import com.yandex.messaging.paging.chat.RequestMessageType
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.ui.chatinfo.mediabrowser.MediaBrowserAdapter
import com.yandex.messaging.ui.chatinfo.mediabrowser.MediaBrowserTabBrick
import com.yandex.messaging.ui.chatinfo.mediabrowser.MediaBrowserTabUi
import com.yandex.messaging.ui.chatinfo.mediabrowser.ui.MediaBrowserTab
import experiments.ExperimentConfig
import formatting.DateFormatter
import mediabrowser.MediaBrowserArguments
import mediabrowserdata.PageStateAdapter
import mediabrowserdata.PagedLoaderFactory
import mediabrowserviewmodel.MediaBrowserTabViewModel
import photosbrowser.PhotosBrowserDelegate
import photosbrowser.PhotosItem

/** The media tab: the chat's images in a grid, each day's under its date. */
internal class PhotosBrowserBrick(
    activity: Activity,
    profile: Profile,
    arguments: MediaBrowserArguments,
    viewModel: MediaBrowserTabViewModel,
    adapter: PhotosBrowserAdapter,
    ui: MediaBrowserTabUi = MediaBrowserTabUi(activity),
) : MediaBrowserTabBrick(
    ui, adapter,
    PagedLoaderFactory(profile, arguments.chatId, arrayOf(RequestMessageType.IMAGE, RequestMessageType.GALLERY)) { message ->
        val image = message.message.clientMessage.plain?.image
        /**
         * A message whose plain content has no image or no file id yields null instead of a cell.
         */
        image?.fileId?.let { fileId ->
            val url = profile.fileUrl.trimEnd('/') + "/" + fileId
            // trimEnd drops any trailing slashes before one is added, so a base of "host/" or
            // "host//" with id "abc" both give "host/abc". A missing width or height becomes 0.
            PhotosItem(message.timestamp, image.name, url, fileId, image.width ?: 0, image.height ?: 0, message.authorId, url, message.authorName, message.authorName)
        }
    },
    viewModel, MediaBrowserTab.Photos, setUpRecyclerView = false,
) {
    init {
        // A date header takes a whole row of the grid.
        ui.recyclerView.layoutManager = GridLayoutManager(activity, PhotosBrowserViewHolder.SPAN_COUNT).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Maps the global position to the wrapped adapter and its local position,
                    // since page-state rows from other adapters share the recycler.
                    val row = (ui.recyclerView.adapter as ConcatAdapter).getWrappedAdapterAndPosition(position)
                    // Only a PhotosItem of this tab's adapter takes one column; its date headers
                    // and every row of the other adapters span the full width.
                    return if (row.first === adapter && adapter.items.list[row.second] is PhotosItem) 1 else spanCount
                }
            }
        }
    }

    override fun createPageStateAdapter(isInitial: Boolean, onRetry: () -> Unit, onSkeletonVisibilityChanged: ((Boolean) -> Unit)?) =
        PageStateAdapter(isInitial, onRetry, onSkeletonVisibilityChanged)
}

/** The media tab's cells; a tap opens the image through [delegate]. */
internal class PhotosBrowserAdapter(
    dateFormatter: DateFormatter,
    private val arguments: MediaBrowserArguments,
    private val imageManager: ImageManager,
    private val delegate: PhotosBrowserDelegate,
    private val analytics: Analytics,
) : MediaBrowserAdapter(dateFormatter) {
    val data get() = items

    /**
     * Each cell gets the adapter itself as its items provider and an ExperimentConfig with nothing
     * overridden.
     */
    override fun createItemViewHolder(viewGroup: ViewGroup): RecyclerView.ViewHolder =
        PhotosBrowserViewHolder(viewGroup, arguments, imageManager, AdapterItemsProvider(this), delegate, analytics, object : ExperimentConfig {})

    /**
     * Both casts assume that item positions hold photo cells.
     */
    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PhotosBrowserViewHolder).bind(getItemAt(position) as PhotosItem)
    }
}
