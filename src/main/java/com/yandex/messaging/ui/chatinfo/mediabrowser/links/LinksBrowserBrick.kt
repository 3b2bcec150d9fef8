/*
 * Turns the chat's link messages into rows for the links tab. The paged loader asks for LINK
 * messages only and passes each one to readLinks, which pulls the addresses out of the plain text
 * and fetches a preview of the first. LinksBrowserAdapter then creates a LinksBrowserViewHolder
 * per row, binds each LinksItem to it under its key, and releases the holder's brick when the
 * recycler recycles it.
 */
package com.yandex.messaging.ui.chatinfo.mediabrowser.links

import android.app.Activity
import android.util.Patterns
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import clipboard.ClipboardController
import com.yandex.bricks.BrickViewHolder
import com.yandex.images.ImageManager
import com.yandex.messaging.internal.authorized.awaitUserComponent
import com.yandex.messaging.internal.entities.GetUrlPreviewRequestParam
import com.yandex.messaging.internal.net.getUrlPreview
import com.yandex.messaging.paging.chat.RequestMessageType
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.ui.chatinfo.mediabrowser.FilesMenuDialog
import com.yandex.messaging.ui.chatinfo.mediabrowser.MediaBrowserAdapter
import com.yandex.messaging.ui.chatinfo.mediabrowser.MediaBrowserTabBrick
import com.yandex.messaging.ui.chatinfo.mediabrowser.MediaBrowserTabUi
import com.yandex.messaging.ui.chatinfo.mediabrowser.ui.MediaBrowserTab
import formatting.DateFormatter
import kotlinx.coroutines.Dispatchers
import mediabrowserdata.MediaMessage
import mediabrowserdata.PageStateAdapter
import mediabrowserdata.PagedLoaderFactory
import mediabrowserviewmodel.MediaBrowserTabViewModel
import menu.MenuModel
import com.yandex.messaging.ui.chatinfo.mediabrowser.Navigator

/** The links tab: the chat's messages that hold links, each with its links and the preview of the first. */
internal class LinksBrowserBrick(
    activity: Activity,
    profile: Profile,
    chatId: String,
    viewModel: MediaBrowserTabViewModel,
    adapter: LinksBrowserAdapter,
) : MediaBrowserTabBrick(
    MediaBrowserTabUi(activity), adapter,
    PagedLoaderFactory(profile, chatId, arrayOf(RequestMessageType.LINK)) { readLinks(profile, it) },
    viewModel, MediaBrowserTab.Links, setUpRecyclerView = true,
) {
    // Uses the plain PageStateAdapter for both the first load and later pages, passing the retry
    // and skeleton callbacks through unchanged.
    override fun createPageStateAdapter(isInitial: Boolean, onRetry: () -> Unit, onSkeletonVisibilityChanged: ((Boolean) -> Unit)?) =
        PageStateAdapter(isInitial, onRetry, onSkeletonVisibilityChanged)

    private companion object {
        /** The message's links with the preview that the server makes of the first (only its address where it makes none). */
        suspend fun readLinks(profile: Profile, message: MediaMessage): LinksItem? {
            // A message without plain text yields no row, whatever its type.
            val text = message.message.clientMessage.plain?.text?.text ?: return null
            // Matches come in text order, so for "see a.com and b.org" urls is [a.com, b.org];
            // with no match the message yields no row.
            val urls = Patterns.WEB_URL.toRegex().findAll(text).map { it.value }.toList().takeIf { it.isNotEmpty() } ?: return null
            val api = profile.userComponentHolder.awaitUserComponent().authorizedApiCalls()
            // Only the first address is previewed. A failed request (getOrNull gives null) leaves
            // a preview holding the address alone, so every row still has one.
            val preview = api.getUrlPreview(GetUrlPreviewRequestParam(urls.first()), Dispatchers.IO).getOrNull()
                ?.let { LinkPreview(urls.first(), it.title, it.description, it.imageUrl, it.width, it.height) }
                ?: LinkPreview(urls.first())
            return LinksItem(message.timestamp, urls, message.authorName, message.isOwn, preview)
        }
    }
}

/** The links tab's rows. */
internal class LinksBrowserAdapter(
    dateFormatter: DateFormatter,
    private val imageManager: ImageManager,
    private val clipboardController: ClipboardController,
    private val menuDialog: FilesMenuDialog,
    private val navigator: Navigator,
) : MediaBrowserAdapter(dateFormatter) {
    /**
     * Each holder gets a fresh MenuModel but shares the same menu dialog and navigator.
     */
    override fun createItemViewHolder(viewGroup: ViewGroup): RecyclerView.ViewHolder =
        LinksBrowserViewHolder(viewGroup, imageManager, clipboardController, { MenuModel() }, { menuDialog }, navigator)

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // requireNotNull throws if the position holds no item.
        requireNotNull(getItemAt(position)).let { (holder as BrickViewHolder<Any, Any>).bind(it.key, it) }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // The safe cast leaves holders that aren't brick holders alone.
        super.onViewRecycled(holder)
        (holder as? BrickViewHolder<*, *>)?.onRecycled()
    }
}
