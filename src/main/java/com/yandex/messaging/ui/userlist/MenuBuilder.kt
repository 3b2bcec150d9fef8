package com.yandex.messaging.ui.userlist

import android.widget.ImageView
import com.yandex.messaging.internal.ChatInfo

/** Builds the menu of a row of a user list. */
interface MenuBuilder {
    /** Shows the menu of the row of [id] (an admin where [isActive]) in [chat] on [menuIcon]. */
    fun bind(id: String, isActive: Boolean, chat: ChatInfo, menuIcon: ImageView)
}
