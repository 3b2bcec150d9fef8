package com.yandex.messaging.ui.chatinfo

import android.view.View
import brick.BrickBase
import chatinfoscreen.ChatInfoArguments
import chatinfoscreen.ChatInfoViewController
import com.yandex.dsl.views.ViewBindings
import com.yandex.messaging.ChatRequests
import com.yandex.messaging.internal.entities.ChatNamespaces
import com.yandex.messaging.navigation.Router
import screen.ScreenUi
import logging.ViewShownLogger
import ru.yandex.mobile.gasstations.R
import viewutils.ViewUtils

/**
 * Chat info screen. It fills the layout's slots with the view controller's child bricks and wires
 * their callbacks.
 */
class ChatInfoFragmentBrick(
    private val ui: ChatInfoFragmentUi,
    arguments: ChatInfoArguments,
    private val viewController: ChatInfoViewController,
    private val viewShownLogger: ViewShownLogger,
    private val router: Router
) : BrickBase() {
    private val chatId = arguments.chatId
    /**
     * Worked out once from chatId when the brick is built. It picks the title and the search
     * button label for channels versus chats.
     */
    private val isChannel = ChatNamespaces.isChannel(chatId)

    override fun onBrickAttach() {
        super.onBrickAttach()
        viewShownLogger.log(ui.rootView(), "chatinfo", chatId)
        val isChannel = isChannel
        // A click on the search button opens this chat's timeline with search already open.
        val onSearch: () -> Unit = this::openChatWithSearch
        with(viewController.ui) {
            ViewBindings.setTextResource(title, if (isChannel) R.string.channel_info_title else R.string.chat_info_title)
            findInHistoryButton.visibility = View.VISIBLE
            findInHistoryButton.setText(if (isChannel) R.string.messaging_channel_search_menu_item else R.string.messaging_chat_search_menu_item)
            ViewBindings.onClick(findInHistoryButton) { onSearch() }
            // A row whose brick is not built stays empty.
            headerSlot.insert(viewController.headerBrick)
            viewController.notificationsBrick?.let(notificationsSlot::insert)
            viewController.editBrick?.let(editSlot::insert)
            viewController.inviteLinkBrick?.let(inviteLinkSlot::insert)
            viewController.participantsCountBrick?.let(participantsButtonSlot::insert)
            reportSlot.insert(viewController.reportBrick)
            viewController.exitBrick?.let(exitSlot::insert)
            viewController.starredListBrick?.let(starredListSlot::insert)
            viewController.updateOrganizationBrick?.let(updateOrganizationSlot::insert)
        }
        viewController.ui.mediaBrowser.apply {
            // The media browser row starts hidden. Its click handler is still bound, so it opens
            // the browser once something makes the row visible.
            ViewUtils.setVisible(this, false)
            ViewBindings.onClick(this) { viewController.openMediaBrowser() }
        }
    }

    /** Opens the existing chat by chatId; the timeline has no search yet, so it opens as is. */
    private fun openChatWithSearch() {
        router.openChat(ChatRequests.existing(chatId).id())
    }

    override fun getScreenUi(): ScreenUi {
        return ui
    }
}
