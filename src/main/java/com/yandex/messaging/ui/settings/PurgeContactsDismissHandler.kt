/*
 * Dialog dismiss callback that resets the brick's isPurging flag to false, ignoring the dialog
 * argument.
 */
package com.yandex.messaging.ui.settings

import android.content.DialogInterface

class PurgeContactsDismissHandler(
    private val brick: PurgeContactsBrick
) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        brick.isPurging = false
    }
}
