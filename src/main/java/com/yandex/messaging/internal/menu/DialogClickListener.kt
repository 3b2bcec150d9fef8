package com.yandex.messaging.internal.menu

import android.content.DialogInterface

/** A dialog button's listener that runs [onClick]. */
fun interface DialogClickListener : DialogInterface.OnClickListener {
    fun onClick()

    override fun onClick(dialog: DialogInterface?, which: Int) = onClick()
}
