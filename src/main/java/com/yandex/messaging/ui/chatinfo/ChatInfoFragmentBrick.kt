/*
 * Drives the chat info screen once it is attached. It fills the view controller's UI: the title
 * and search button text follow whether the chat id is a channel, and sub-bricks go into their
 * slots. It also wires each sub-brick's callback to the controller's delegates and logs that the
 * screen was shown. The search button opens the same chat's timeline with search enabled, and
 * getScreenUi exposes the fragment UI as the screen.
 */
package com.yandex.messaging.ui.chatinfo

import android.view.View
import brick.BrickBase
import chatinfoscreen.ChatInfoArguments
import chatinfoscreen.ChatInfoViewController
import com.yandex.dsl.views.ViewBindings
import com.yandex.messaging.ChatRequestFactory
import com.yandex.messaging.internal.entities.ChatNamespaces
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.ui.timeline.TimelineParams
import screen.ScreenUi
import logging.ViewShownLogger
import ru.yandex.mobile.gasstations.R
import viewutils.ViewUtils

class ChatInfoFragmentBrick(
    private val ui: ChatInfoFragmentUi,
    arguments: ChatInfoArguments,
    private val viewController: ChatInfoViewController,
    private val viewShownLogger: ViewShownLogger,
    private val router: Router
) : BrickBase() {
    private val chatId = arguments.chatId
    /**
     * Computed once at construction from the chat id, so the title and button text choices on
     * every attach use the same value.
     */
    private val isChannel = ChatNamespaces.isChannel(chatId)

    override fun onBrickAttach() {
        super.onBrickAttach()
        viewShownLogger.log(ui.rootView(), "chatinfo", chatId)
        val isChannel = isChannel
        // The method reference is captured once, so the click lambda below calls
        // openChatWithSearch on this brick.
        val onSearch: () -> Unit = this::openChatWithSearch
        with(viewController.ui) {
            ViewBindings.setTextResource(title, if (isChannel) R.string.channel_info_title else R.string.chat_info_title)
            findInHistoryButton.visibility = View.VISIBLE
            findInHistoryButton.setText(if (isChannel) R.string.messaging_channel_search_menu_item else R.string.messaging_chat_search_menu_item)
            ViewBindings.onClick(findInHistoryButton) { onSearch() }
            // Each slot receives the matching brick held by the view controller; the slots come
            // from the layout the controller's UI exposes.
            headerSlot.insert(viewController.headerBrick)
            notificationsSlot.insert(viewController.notificationsBrick)
            editSlot.insert(viewController.editBrick)
            inviteLinkSlot.insert(viewController.inviteLinkBrick)
            participantsButtonSlot.insert(viewController.participantsCountBrick)
            reportSlot.insert(viewController.reportBrick)
            exitSlot.insert(viewController.exitBrick)
            starredListSlot.insert(viewController.starredListBrick)
            updateOrganizationSlot.insert(viewController.updateOrganizationBrick)
        }
        with(viewController) {
            // The exit and edit callbacks are wrapped in lambdas, while the other callbacks are
            // bound directly to delegate methods.
            exitBrick.onExit = { delegates.exitChat() }
            participantsCountBrick.onParticipantsClick = delegates::openParticipants
            editBrick.onEdit = { delegates.openEditChat() }
            starredListBrick.onStarredClick = delegates::openStarredMessages
            notificationsBrick.onToggle = delegates::setNotificationsEnabled
            // The notifications toggle gets its initial state through notificationsBrick::show as
            // a callback from the delegates; it is not set here directly.
            delegates.loadNotificationsEnabled(notificationsBrick::show)
        }
        viewController.ui.mediaBrowser.apply {
            // The media browser entry is hidden on attach, but its click handler is still attached
            // to viewController.openMediaBrowser.
            ViewUtils.setVisible(this, false)
            ViewBindings.onClick(this) { viewController.openMediaBrowser() }
        }
    }

    private fun openChatWithSearch() {
        // The chat is reopened as an existing chat by id, with openSearch set and the event
        // reported as MetricaEvent.ChatInfo.
        router.openChat(TimelineParams(MetricaEvent.ChatInfo, ChatRequestFactory.existingChat(chatId), openSearch = true))
    }

    override fun getScreenUi(): ScreenUi {
        return ui
    }
}
