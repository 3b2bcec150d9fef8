package chatinfoscreen

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.yandex.bricks.Brick
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.navigation.Router
import ru.yandex.mobile.gasstations.R
import com.yandex.messaging.ui.chatinfo.onParticipantsButtonTapped
import com.yandex.messaging.ui.chatinfo.onStarredList
import uf0.ChatActions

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

/** The edit row; hidden, its tap action is kept for when it shows. */
class ChatInfoEditBrick(context: Context) : HiddenRowBrick(context) {
    var onEdit: (() -> Unit)? = null
}

/**
 * What the chat info rows' taps do: the participants row opens the chat's participants; leaving,
 * once confirmed, asks the server to take the user out and goes back to the chat list; the starred
 * messages row opens the chat's starred messages. The edit screen is not built here yet, so it does nothing.
 */
class ChatInfoDelegates(
    private val activity: Activity,
    val router: Router,
    private val chatActions: ChatActions,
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

    fun openEditChat() = Unit
}
