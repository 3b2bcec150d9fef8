package com.yandex.messaging.ui.chatinfo

import android.content.DialogInterface

/**
 * Used with the No button of the block confirmation dialog.
 */
object BlockCancelListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // Declining only closes the dialog.
    }
}
