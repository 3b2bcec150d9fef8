package com.yandex.messaging.internal.menu

import android.app.Activity
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import chatitems.ChatListItem
import com.yandex.messaging.Analytics
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.actions.Actions
import com.yandex.messaging.ChatRequests
import com.yandex.messaging.internal.entities.ChatNamespaces
import com.yandex.messaging.navigation.Router
import com.yandex.messaging.utils.bindToLifecycle
import personalinfo.currentUserGuid
import ru.yandex.mobile.gasstations.R
import com.yandex.messaging.internal.actions.ChatActions

/**
 * A chat's menu (a long tap on a chat list row) and what its actions share: what they do to the chat, through
 * [actions], the screen they confirm on, the [router] that opens the screens they lead to, and the [reporter] of its closing.
 */
internal class ChatHolderDialogMenuViewController(val actions: Actions, val dependencies: Dependencies, val router: Router) {

    /** The screen the menu and its confirmations show on. */
    class Dependencies(activity: Activity) {
        val hostView: View = activity.window.decorView
        val lifecycleOwner = activity as LifecycleOwner

        /** Asks [text]; [onConfirmed] runs once the user says yes. */
        fun showConfirmation(@StringRes text: Int, onConfirmed: () -> Unit) {
            AlertDialog.Builder(hostView.context, R.style.Messaging_AlertDialog)
                .setMessage(text)
                .setPositiveButton(R.string.button_yes, DialogClickListener(onConfirmed))
                .setNegativeButton(R.string.button_no, null)
                .create()
                .also {
                    it.show()
                    it.bindToLifecycle(lifecycleOwner.lifecycle)
                }
        }
    }

    /** Reports what becomes of the menu of the chat that it was last shown for. */
    val reporter = Reporter()

    class Reporter {
        internal var chatId: String? = null

        fun reportMenuClosed() = Analytics().reportEvent("chat menu closed", mapOf("chat_id" to chatId, "source" to "chat_list"))
    }

    /** The chat that a menu action acts on. */
    inner class MenuActionData(val chatRequest: ChatRequest) {
        /** A private chat's partner: the user of its id who is not the signed-in one (the user alone in their own chat). */
        val userId: String
            get() {
                val ids = chatRequest.id().split('_')
                val guid = currentUserGuid(router.profile)
                return ids.firstOrNull { it != guid } ?: ids.first()
            }
    }

    /**
     * The chat's menu: pin or unpin it, mute or unmute it (as the user's chat_mutings at the server keep it), and leave a
     * group chat or show the partner's contact info and hide a private one.
     */
    fun show(chat: ChatListItem) {
        val data = MenuActionData(ChatRequests.existing(chat.id))
        ChatActions(router.profile).chatNotificationsEnabled(data.chatRequest) { enabled ->
            dependencies.hostView.post { show(chat, data, if (enabled) R.string.messenger_menu_mute to MuteAction(this, data) else R.string.messenger_menu_unmute to UnmuteAction(this, data)) }
        }
    }

    private fun show(chat: ChatListItem, data: MenuActionData, mute: Pair<Int, () -> Unit>) {
        val items = listOf(
            if (chat.isPinned) R.string.messenger_menu_unpin to UnpinAction(this, data) else R.string.messenger_menu_pin to PinAction(this, data),
            mute,
        ) + if (ChatNamespaces.isPrivateChat(chat.id)) {
            listOf(R.string.contact_info_title to ShowContactInfoAction(this, data), R.string.messaging_hide_private_chat to HidePrivateChatAction(this, data))
        } else {
            listOf(R.string.messaging_leave_chat to LeaveAction(this, data))
        }
        reporter.chatId = chat.id
        AlertDialog.Builder(dependencies.hostView.context, R.style.Messaging_AlertDialog)
            .setTitle(chat.name)
            .setItems(items.map { dependencies.hostView.context.getString(it.first) }.toTypedArray()) { _, which -> items[which].second() }
            .create()
            .also {
                it.show()
                it.bindToLifecycle(dependencies.lifecycleOwner.lifecycle) { ChatMenuClosedAction(this)() }
            }
    }
}
