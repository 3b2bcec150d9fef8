package com.yandex.messaging.ui.chatinfo

import android.app.AlertDialog
import com.google.android.gms.internal.location.d_2
import ru.yandex.mobile.gasstations.R

class BlockDialogAction(private val brick: ContactInfoFragmentBrick) {
    operator fun invoke() {
        val dialog = d_2(brick.activity)
        (dialog.b as AlertDialog.Builder).setTitle(R.string.do_you_want_to_block_user)
        dialog.e(R.string.block_user_popup_text)
        // Blocking happens only on Yes; No uses BlockCancelListener, which leaves the user
        // unblocked.
        dialog.c(R.string.button_yes, BlockUserAction(brick))
        dialog.b(R.string.button_no, BlockCancelListener)
        dialog.f()
    }
}
