/*
 * Shows one file row in a chat's files browser and the actions it offers. The constructor inflates
 * the row layout and hands the image and size views to a FileProgressView, which draws the icon
 * and download progress. onBind stores the bound FilesBrowserItem in currentItem, fills in the
 * title and author, and sets the click listeners. showMenu reads currentItem to build a dialog
 * with forward and save actions. onRecycled clears that state so a reused row cannot act on a file
 * it no longer shows.
 */
package com.yandex.messaging.ui.chatinfo.mediabrowser.files

import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.yandex.bricks.BrickViewHolder
import com.yandex.dsl.views.unbind
import com.yandex.messaging.ExistingChatRequest
import com.yandex.messaging.SendAction
import com.yandex.messaging.internal.net.file.FileProgressObservable
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.ui.chatinfo.mediabrowser.FilesMenuDialog
import com.yandex.messaging.ui.chatinfo.mediabrowser.FilesMenuDialog.MenuItem as MenuItem2
import com.yandex.messaging.ui.chatinfo.mediabrowser.FilesMenuDialog.MenuItem.MenuActionItem
import com.yandex.messaging.ui.sharing.SharingData
import com.yandex.messaging.internal.net.file.CacheManager
import menu.MenuModel.MenuAction
import menu.MenuModel.MenuTitle
import dimensions.dp
import viewutils.inflate
import com.yandex.messaging.files.FileIcons
import com.yandex.messaging.ui.chatinfo.mediabrowser.Navigator
import logging.ErrorLogger as Assert
import ru.yandex.mobile.gasstations.R
import themes.resolveColorAttr as resolveColor
import com.yandex.messaging.internal.actions.ChatActions
import javax.inject.Provider

internal class FilesBrowserViewHolder(
    parent: ViewGroup,
    fileIcons: FileIcons,
    cacheManager: CacheManager,
    fileProgressObservable: FileProgressObservable,
    private val dialogMenu: Provider<FilesMenuDialog>,
    private val chatActions: ChatActions,
    private val fileOpenHelper: FileOpenHelper,
    private val navigator: Navigator,
    private val chatRequest: ExistingChatRequest
) : BrickViewHolder<Any, Any>(parent.inflate(R.layout.msg_vh_files_browser_item)) {

    /**
     * Set in onBind and reset to null in onRecycled; showMenu does nothing while it is null.
     */
    var currentItem: FilesBrowserItem? = null

    private val titleView: TextView = itemView.findViewById(R.id.files_browser_item_title)
    private val authorView: TextView = itemView.findViewById(R.id.files_browser_item_author)
    private val menuButton: ImageButton = itemView.findViewById(R.id.files_browser_item_menu_button)
    private val accentColor = itemView.context.resolveColor(R.attr.messagingCommonAccentTextColor)
    private val secondaryColor =
        itemView.context.resolveColor(R.attr.messagingCommonTextSecondaryColor)

    /**
     * Assigned in init because it needs views from the inflated itemView.
     */
    private val fileProgressView: FileProgressView

    init {

        fileProgressView = FileProgressView(
            context = itemView.context,
            imageView = itemView.findViewById(R.id.files_browser_item_image),
            fileSizeView = itemView.findViewById(R.id.files_browser_item_size),
            fileProgressObservable = fileProgressObservable,
            cacheManager = cacheManager,
            fileIcons = fileIcons,
            placeholderResId = R.drawable.msg_ic_file_blank,
            downloadIndicatorResId = R.drawable.msg_ic_files_browser_download_indicator,
            loadingResId = R.drawable.msg_anim_loading_other,
            accentColor = accentColor,
            secondaryColor = secondaryColor,
            iconPadding = ICON_PADDING
        )

        // Returning true consumes the long press, so the row's click listener, which opens the
        // file, does not also fire.
        itemView.setOnLongClickListener {
            showMenu()
            true
        }
    }

    /**
     * Dropping the item, progress state and listeners here keeps a reused row from opening or
     * downloading the previous file.
     */
    override fun onRecycled() {
        super.onRecycled()
        currentItem = null
        fileProgressView.clear()
        itemView.unbind()
        menuButton.unbind()
    }

    fun showMenu() {
        Assert.assertNotNull(null, currentItem)
        // The menu is not shown at all when there is no bound item, or when the file lacks an id
        // or a name.
        val currentItem = currentItem ?: return
        val fileId = currentItem.file.fileId ?: return
        val fileName = currentItem.file.fileName ?: return

        // Save is offered only while no download is active or started; otherwise its item's lambda
        // yields null.
        val optionDownload = if (!fileProgressView.isActive && !fileProgressView.isStarted) {
            MenuAction(R.drawable.msg_ic_download_other, R.string.menu_save) {
                fileProgressView.startDownload()
                chatActions.saveFile(fileId)
            }
        } else {
            null
        }


        dialogMenu.get().show(
            fileName,
            currentItem,
            listOfNotNull(
                MenuItem2.Separator,
                MenuActionItem {
                    // The forward action needs id, name and size together; if any is missing, this
                    // lambda yields null.
                    val file = currentItem.file
                    val forwardFileId = file.fileId
                    val forwardFileName = file.fileName
                    val fileSize = file.size
                    if (forwardFileId != null && forwardFileName != null && fileSize != null) {
                        // The file's origChatId comes from chatRequest, while the sharing's own
                        // origChatId comes from the navigator's chat.
                        val chatId = chatRequest.chatId()
                        MenuAction(
                            R.drawable.msg_ic_arrow_to_forward,
                            R.string.messenger_forward_file
                        ) {
                            navigator.router.openSharing(
                                SharingData(
                                    metricsReason = MetricaEvent.FORWARD_FILE,
                                    sendAction = SendAction.SHARE,
                                    origChatId = navigator.chat.chatId(),
                                    file = SharingData.SharingFileData(
                                        fileId = forwardFileId,
                                        fileName = forwardFileName,
                                        fileSize = fileSize.toLong(),
                                        origChatId = chatId
                                    )
                                )
                            )
                        }
                    } else {
                        null
                    }
                },
                MenuActionItem { optionDownload }
            ),
            MenuTitle(TextUtils.TruncateAt.MIDDLE)
        )
    }

    override fun onBind() {
        super.onBind()

        val item = model<FilesBrowserItem>()
        currentItem = item

        titleView.text = item.file.fileName
        authorView.text = item.author

        // The range spans the whole file, from 0 to its size.
        fileProgressView.bind(
            chatId = item.chatInfo.chatId,
            file = item.file,
            start = 0,
            end = item.file.size
        )

        // A file without an id returns here before the click listeners are set, so its row and
        // menu button get no click handlers. The long press still opens the menu, but showMenu
        // returns at once without an id. A missing name falls back to the id.
        val fileId = item.file.fileId ?: return
        val fileName = item.file.fileName ?: fileId

        itemView.setOnClickListener {
            fileOpenHelper.openFile(fileId, fileName)
        }

        menuButton.setOnClickListener {
            showMenu()
        }
    }

    /**
     * Keys are compared by their long value, so Int 5 and Long 5L count as the same key; a key
     * that is not a Number makes the cast throw.
     */
    override fun isSameKey(a: Any, b: Any): Boolean {
        return (a as Number).toLong() == (b as Number).toLong()
    }

    companion object {
        val ICON_PADDING = 9.dp
    }
}
