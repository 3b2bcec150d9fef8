package chatinfoscreen

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import chatargs.EditChatArguments
import chatrights.ChatRights
import com.yandex.messaging.internal.ChatInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.yandex.bricks.Brick
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.actions.Actions
import com.yandex.messaging.internal.menu.ChatHolderDialogMenuViewController
import com.yandex.messaging.internal.menu.MuteAction
import com.yandex.messaging.internal.menu.UnmuteAction
import com.yandex.messaging.navigation.Router
import ru.yandex.mobile.gasstations.R
import com.yandex.messaging.ui.chatinfo.onParticipantsButtonTapped
import com.yandex.messaging.ui.chatinfo.onStarredList
import com.yandex.messaging.internal.actions.ChatActions

/** A chat info row that the server gives nothing for: it shows no view. */
open class HiddenRowBrick(context: Context) : Brick() {
    private val view = View(context).apply { visibility = View.GONE }

    override fun getView(): View = view
}

/** The leave row: a tap asks to leave the chat. */
class ChatInfoExitBrick(context: Context) : Brick() {
    private val view = LayoutInflater.from(context).inflate(R.layout.msg_b_chat_exit, null, false)

    var onExit: (() -> Unit)? = null

    init {
        view.findViewById<View>(R.id.chat_exit_button).setOnClickListener { onExit?.invoke() }
    }

    override fun getView(): View = view
}

/** The notifications row: a switch that shows whether the chat's notifications are on; a tap turns them off or on. */
class ChatInfoNotificationsBrick(context: Context) : Brick() {
    private val view = LayoutInflater.from(context).inflate(R.layout.msg_b_chat_notifications, null, false)
    private val switch = view.findViewById<SwitchCompat>(R.id.chat_notifications_switch)

    var onToggle: ((Boolean) -> Unit)? = null

    init {
        switch.setOnClickListener { onToggle?.invoke(switch.isChecked) }
    }

    /** Shows whether the notifications are on (from any thread); the switch takes taps from then on. */
    fun show(enabled: Boolean) {
        view.post {
            switch.isChecked = enabled
            switch.isEnabled = true
        }
    }

    override fun getView(): View = view
}

/** The edit row: shown while the chat's info says the user may change the chat; a tap opens the edit screen. */
class ChatInfoEditBrick(context: Context, private val chatInfo: Flow<ChatInfo>) : Brick() {
    private val view = LayoutInflater.from(context).inflate(R.layout.msg_b_edit_chat_button, null, false).apply { visibility = View.GONE }

    var onEdit: (() -> Unit)? = null

    init {
        // The starred messages row inflates the same layout: this row's text takes an id of its own.
        view.findViewById<TextView>(R.id.chat_edit_button).apply {
            id = R.id.messaging_chat_edit_row
            setText(R.string.messaging_edit_chat_row)
            setOnClickListener { onEdit?.invoke() }
        }
    }

    override fun onBrickAttach() {
        chatInfo.onEach { view.visibility = if (ChatRights(it.rights).changeRights) View.VISIBLE else View.GONE }.launchIn(brickScope)
    }

    override fun getView(): View = view
}

/**
 * What the chat info rows' taps do: the participants row opens the chat's participants; leaving,
 * once confirmed, asks the server to take the user out and goes back to the chat list; the starred
 * messages row opens the chat's starred messages; the notifications row mutes or unmutes the chat. The edit row opens the chat's edit screen.
 */
class ChatInfoDelegates(
    private val activity: Activity,
    val router: Router,
    private val chatActions: ChatActions,
    private val actions: Actions,
    val chatRequest: ChatRequest,
    val channel: Boolean,
) {
    fun openParticipants() = onParticipantsButtonTapped()

    fun openStarredMessages() = onStarredList()

    fun exitChat() {
        AlertDialog.Builder(activity)
            .setMessage(R.string.chat_leave_confirmation)
            .setPositiveButton(R.string.button_yes) { _, _ ->
                chatActions.leave(chatRequest)
                router.upToChatList()
            }
            .setNegativeButton(R.string.button_no, null)
            .show()
    }

    fun openEditChat() = router.openEditChat(EditChatArguments(chatRequest.id()))

    /** Hands [onResult] whether the chat's notifications are on. */
    fun loadNotificationsEnabled(onResult: (Boolean) -> Unit) = chatActions.chatNotificationsEnabled(chatRequest, onResult)

    fun setNotificationsEnabled(enabled: Boolean) {
        val menu = ChatHolderDialogMenuViewController(actions, ChatHolderDialogMenuViewController.Dependencies(activity), router)
        val data = menu.MenuActionData(chatRequest)
        if (enabled) UnmuteAction(menu, data).invoke() else MuteAction(menu, data).invoke()
    }
}
