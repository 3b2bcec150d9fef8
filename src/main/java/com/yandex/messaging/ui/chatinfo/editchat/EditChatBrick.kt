/*
 * Hosts the edit screen. On attach it puts contentBrick into the UI's slot and picks the channel
 * or chat title from the chat id. It then lets contentBrick's validity callback enable the toolbar
 * save button and sends save clicks to contentBrick.doSave.
 */
package com.yandex.messaging.ui.chatinfo.editchat

import brick.BrickBase
import chatargs.EditChatArguments
import com.yandex.dsl.views.ViewBindings
import com.yandex.messaging.Cancelable
import com.yandex.messaging.internal.entities.ChatNamespaces
import com.yandex.messaging.navigation.Router
import ru.yandex.mobile.gasstations.R
import screen.ScreenUi

internal class EditChatBrick(
    private val ui: EditChatUi,
    private val router: Router,
    private val contentBrick: EditChatContentBrick,
    private val arguments: EditChatArguments
) : BrickBase() {

    private val toolbarUi = ui.toolbar
    private var cancelable: Cancelable? = null

    override fun onDestroy() {
        super.onDestroy()
        cancelable?.cancel()
        cancelable = null
    }

    override fun getScreenUi(): ScreenUi = ui

    override fun onBrickAttach() {
        super.onBrickAttach()

        ui.brickSlot.show(contentBrick)

        val isChannel = ChatNamespaces.isChannel(arguments.chatId)
        ViewBindings.setTextResource(toolbarUi.titleView,
            if (isChannel) R.string.messaging_edit_channel_title else R.string.messaging_edit_chat_title)

        // The save button follows the content's validity. Until the first callback, it keeps the
        // enabled state it already had.
        contentBrick.validityListener = { enabled ->
            toolbarUi.saveButton.isEnabled = enabled
        }
        toolbarUi.saveButton.setOnClickListener {
            contentBrick.doSave()
        }
    }
}
