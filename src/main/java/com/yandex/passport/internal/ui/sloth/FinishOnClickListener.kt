/*
 * Finishes the standalone sloth activity when a dialog button is clicked; the cast throws unless
 * the dialog is an AlertDialog.
 */
package com.yandex.passport.internal.ui.sloth

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

internal class FinishOnClickListener(private val activity: StandaloneSlothActivity) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog as AlertDialog
        activity.finish()
    }
}
