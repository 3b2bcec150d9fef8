package com.yandex.messaging.ui.toolbar

import android.view.Menu

/** A messenger screen's toolbar: shown, with a back button and no menu. */
class MessengerToolbarConfig : MessengerToolbarUi.ToolbarConfig {
    override fun isToolbarVisible() = true

    override val menuPopulator = object : MessengerToolbarUi.MenuPopulator {
        override fun populateMenu(menu: Menu) {}
    }

    override fun hasBackButton() = true
}
