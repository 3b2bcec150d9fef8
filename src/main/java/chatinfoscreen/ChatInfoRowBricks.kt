package chatinfoscreen

import android.content.Context
import android.view.View
import com.yandex.bricks.Brick

/** A chat info row that the server gives nothing for: it shows no view. */
open class HiddenRowBrick(context: Context) : Brick() {
    private val view = View(context).apply { visibility = View.GONE }

    override fun getView(): View = view
}

/** The leave row; hidden, its tap action is kept for when it shows. */
class ChatInfoExitBrick(context: Context) : HiddenRowBrick(context) {
    var onExit: (() -> Unit)? = null
}

/** The edit row; hidden, its tap action is kept for when it shows. */
class ChatInfoEditBrick(context: Context) : HiddenRowBrick(context) {
    var onEdit: (() -> Unit)? = null
}

/** The participants row; hidden (the header shows the count), its tap action is kept for when it shows. */
class ParticipantsCountButtonBrick(context: Context) : HiddenRowBrick(context) {
    var onParticipantsClick: (() -> Unit)? = null
}

/**
 * What the chat info rows' taps do. The participants, starred messages and edit screens and
 * leaving a chat are not built here yet, so each does nothing.
 */
class ChatInfoDelegates {
    fun openParticipants() = Unit

    fun openStarredMessages() = Unit

    fun exitChat() = Unit

    fun openEditChat() = Unit
}
