/*
 * Shows a yes/no confirmation dialog on the brick's activity; yes runs BlockUserAction on the same
 * brick, and no hands the dialog to BlockCancelListener, which does nothing.
 */
package com.yandex.messaging.ui.chatinfo

import android.app.AlertDialog
import ru.yandex.mobile.gasstations.R

class BlockDialogAction(private val brick: ContactInfoFragmentBrick) {
    operator fun invoke() {
        AlertDialog.Builder(brick.activity)
            .setTitle(R.string.do_you_want_to_block_user)
            .setMessage(R.string.block_user_popup_text)
            .setPositiveButton(R.string.button_yes) { _, _ -> BlockUserAction(brick)() }
            .setNegativeButton(R.string.button_no) { dialog, _ -> BlockCancelListener(dialog) }
            .show()
    }
}
