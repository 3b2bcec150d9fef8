/*
 * Builds a chat's files tab. The brick hands a paged loader the profile, the chat and a request
 * for file messages only, and maps each message it gets to a row item. The adapter makes each
 * row's view holder from parts it shares across rows, plus the signed-in user's download cache and
 * progress observable. Rows are bound with their item's key and are told when RecyclerView
 * recycles them.
 */
package com.yandex.messaging.ui.chatinfo.mediabrowser.files

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yandex.bricks.BrickViewHolder
import com.yandex.messaging.ExistingChatRequest
import com.yandex.messaging.internal.ChatInfo
import com.yandex.messaging.paging.chat.RequestMessageType
import com.yandex.messaging.profile.Profile
import com.yandex.messaging.ui.chatinfo.mediabrowser.FilesMenuDialog
import com.yandex.messaging.ui.chatinfo.mediabrowser.MediaBrowserAdapter
import com.yandex.messaging.ui.chatinfo.mediabrowser.MediaBrowserTabBrick
import com.yandex.messaging.ui.chatinfo.mediabrowser.MediaBrowserTabUi
import com.yandex.messaging.ui.chatinfo.mediabrowser.ui.MediaBrowserTab
import formatting.DateFormatter
import mediabrowserdata.PageStateAdapter
import mediabrowserdata.PagedLoaderFactory
import mediabrowserviewmodel.MediaBrowserTabViewModel
import com.yandex.messaging.ui.chatinfo.mediabrowser.Navigator
import com.yandex.messaging.files.FileIcons
import com.yandex.messaging.internal.actions.ChatActions

/** The files tab: the files sent to the chat, with their names, sizes and senders. */
internal class FilesBrowserBrick(
    activity: Activity,
    profile: Profile,
    chatId: String,
    viewModel: MediaBrowserTabViewModel,
    adapter: FilesBrowserAdapter,
) : MediaBrowserTabBrick(
    MediaBrowserTabUi(activity), adapter,
    PagedLoaderFactory(profile, chatId, arrayOf(RequestMessageType.FILE)) { message ->
        message.message.clientMessage.plain?.file?.let {
            // A message whose plain part has no file maps to null and so gets no item. Otherwise
            // the item keeps the message's timestamp, the file's id, name and size, and the
            // sender's name.
            FilesBrowserItem(message.timestamp, FilesBrowserItem.File(it.fileId, it.name, it.size), message.authorName, ChatInfo(message.chatId))
        }
    },
    viewModel, MediaBrowserTab.Files, setUpRecyclerView = true,
) {
    // Both the first load's page state and later pages' states use the plain PageStateAdapter,
    // with the given retry and skeleton callbacks.
    override fun createPageStateAdapter(isInitial: Boolean, onRetry: () -> Unit, onSkeletonVisibilityChanged: ((Boolean) -> Unit)?) =
        PageStateAdapter(isInitial, onRetry, onSkeletonVisibilityChanged)
}

/** The files tab's rows: a tap opens the file, its menu forwards or saves it. */
internal class FilesBrowserAdapter(
    dateFormatter: DateFormatter,
    private val activity: Activity,
    private val profile: Profile,
    private val menuDialog: FilesMenuDialog,
    private val navigator: Navigator,
) : MediaBrowserAdapter(dateFormatter) {
    /**
     * These are made once per adapter and shared by every row it creates.
     */
    private val fileIcons = FileIcons()
    private val fileOpenHelper = FileOpenHelper(activity, profile.fileUrl)
    private val chatActions = ChatActions(profile, activity)

    override fun createItemViewHolder(viewGroup: ViewGroup): RecyclerView.ViewHolder {
        // requireNotNull throws when no user is signed in, so rows can be created only while one
        // is.
        val user = requireNotNull(profile.userComponentHolder.userComponent()).authorizedApiCalls()
        // The menu dialog is passed as a supplier. The chat request is rebuilt from the
        // navigator's chat id, so each row acts on the browsed chat.
        return FilesBrowserViewHolder(
            viewGroup, fileIcons, user.cacheManager, user.fileProgressObservable, { menuDialog }, chatActions, fileOpenHelper, navigator,
            ExistingChatRequest(navigator.chat.chatId()),
        )
    }

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItemAt must return an item for every bound position. The holder is one that
        // createItemViewHolder made, bound with the item's key and the item.
        requireNotNull(getItemAt(position)).let { (holder as BrickViewHolder<Any, Any>).bind(it.key, it) }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // The row's brick hears of the recycling before the holder is reused for another item.
        super.onViewRecycled(holder)
        (holder as? BrickViewHolder<*, *>)?.onRecycled()
    }
}
