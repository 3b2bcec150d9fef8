package com.yandex.messaging.ui.chatinfo

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.yandex.bricks.Brick
import com.yandex.dsl.views.ViewBindings
import ru.yandex.mobile.gasstations.R

class StarredListButtonBrick(
    activity: Activity
) : Brick() {

    /**
     * Reuses the edit-chat button layout; only the text, icon and click action differ.
     */
    private val view = inflate<ViewGroup>(activity, R.layout.msg_b_edit_chat_button)
    var onStarredClick: (() -> Unit)? = null

    init {
        view.findViewById<TextView>(R.id.chat_edit_button).apply {
            setText(R.string.messaging_starred_messages)

            IconStyler.setTintedIcon(
                this,
                R.drawable.msg_ic_star_outline,
                R.attr.messagingSettingsIconsColor
            )
            // onStarredClick is read at click time, so it may be set after construction; while it
            // is null, taps do nothing.
            ViewBindings.onClick(this) {
                onStarredClick?.invoke()
            }
        }
    }

    override fun getView(): View = view
}
