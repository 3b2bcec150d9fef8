/*
 * Shows a single-choice alert dialog with the given title and option texts, with the option whose
 * value equals current checked. When the user picks one, it passes that option's value to the
 * callback and closes the dialog.
 */
package com.yandex.messaging.ui.settings

import android.app.Activity
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import ru.yandex.mobile.gasstations.R

/** A dialog that offers options, one of them checked, and hands on the one picked. */
class SelectOptionDialog(private val activity: Activity) {

    class Option<T>(val value: T, val text: CharSequence)

    fun <T> show(@StringRes title: Int, options: List<Option<T>>, current: T, onSelected: (T) -> Unit) {
        /**
         * When no option equals current, indexOfFirst gives -1 and no item starts checked.
         */
        AlertDialog.Builder(activity, R.style.Messaging_AlertDialog)
            .setTitle(title)
            .setSingleChoiceItems(options.map { it.text }.toTypedArray(), options.indexOfFirst { it.value == current }) { dialog, which ->
                onSelected(options[which].value)
                dialog.dismiss()
            }
            .show()
    }
}
