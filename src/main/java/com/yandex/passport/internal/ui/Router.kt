package com.yandex.passport.internal.ui

import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/** A question the screen asks before it goes on: a message with a button to go on and one to stop. */
internal class Router(activity: AppCompatActivity) {
    private val builder = AlertDialog.Builder(activity)
    var cancelListener: DialogInterface.OnCancelListener? = null

    fun setMessage(@StringRes message: Int) = apply { builder.setMessage(message) }

    fun setPositiveButton(@StringRes text: Int, listener: DialogInterface.OnClickListener) = apply { builder.setPositiveButton(text, listener) }

    fun setNegativeButton(@StringRes text: Int, listener: DialogInterface.OnClickListener) = apply { builder.setNegativeButton(text, listener) }

    fun show(): AlertDialog = builder.setOnCancelListener(cancelListener).show()
}
