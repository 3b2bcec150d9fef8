package com.yandex.messaging.ui.chatinfo.mediabrowser

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import menu.MenuModel.MenuAction
import menu.MenuModel.MenuTitle

/** The menu of a media browser row: the row's title over the actions it offers. */
class FilesMenuDialog(private val activity: Activity) {

    /** A part of the menu: its header or divider, or an action (none where the factory makes none). */
    sealed class MenuItem {
        object Header : MenuItem()

        object Divider : MenuItem()

        object Separator : MenuItem()

        class MenuActionItem(val factory: () -> MenuAction?) : MenuItem()
    }

    fun show(title: String, item: Any, items: List<MenuItem>, menuTitle: MenuTitle) {
        val actions = items.filterIsInstance<MenuItem.MenuActionItem>().mapNotNull { it.factory() }
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setItems(actions.map { activity.getString(it.titleRes) }.toTypedArray()) { _, which -> actions[which].action() }
            .show()
    }
}
