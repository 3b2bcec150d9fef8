/*
 * Dialog listener whose call does nothing and returns at once.
 */
package com.yandex.messaging.ui.timeline

import android.content.DialogInterface

internal object ClearHistoryNoopListener : (DialogInterface) -> Unit {
    override
    fun invoke(p1: DialogInterface) {
    }
}
