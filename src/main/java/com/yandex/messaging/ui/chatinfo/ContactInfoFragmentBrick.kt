package com.yandex.messaging.ui.chatinfo

import android.app.Activity
import androidx.core.view.isVisible
import brick.BrickBase
import com.yandex.dsl.views.ViewBindings
import com.yandex.messaging.internal.ChatInfo
import com.yandex.messaging.internal.entities.UserInfo
import screen.ScreenUi

/**
 * Contact info: the user's name, a button that writes to them in their private chat (none for
 * oneself), a row that blocks them once the user says yes (none for oneself either), and, once
 * that chat is there, a row that opens its media browser.
 */
class ContactInfoFragmentBrick(
    val activity: Activity,
    val ui: ContactInfoFragmentUi,
    val controller: ContactInfoController,
) : BrickBase(), ContactInfoController.ViewContract {

    override fun getScreenUi(): ScreenUi = ui

    override fun onBrickAttach() {
        super.onBrickAttach()
        ViewBindings.onClick(ui.writeMessage) { OpenChatTimelineAction(this)() }
        ViewBindings.onClick(ui.blockContact) { BlockDialogAction(this)() }
        controller.attach(this, brickScope)
    }

    override fun onBrickDetach() {
        controller.detach()
        super.onBrickDetach()
    }

    override fun onChatInfo(info: ChatInfo) {
        ui.mediaBrowser.isVisible = true
        ViewBindings.onClick(ui.mediaBrowser) { InitMediaBrowser(this, info)() }
    }

    override fun onUserInfo(info: UserInfo, isCurrentUser: Boolean) {
        ui.contactName.text = info.displayName
        ui.writeMessage.isVisible = !isCurrentUser
        ui.blockContact.isVisible = !isCurrentUser
    }
}
