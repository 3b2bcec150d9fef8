/*
 * After a fixed 3000 ms delay, hides the progress view, shows the content, and makes the
 * identifier field focusable and enabled again; the soft keyboard opens only when Smart Lock is
 * available.
 */
package com.yandex.passport.internal.ui.domik.identifier

import android.view.View
import com.yandex.passport.legacy.UiUtil
import kotlinx.coroutines.delay

internal suspend fun IdentifierFragment.requestSmartlock() {
    delay(3000)
    ui.progress.visibility = View.GONE
    ui.content.visibility = View.VISIBLE
    with (ui.editText) {
        setFocusable(true)
        setFocusableInTouchMode(true)
        isEnabled = true
    }

    if (isSmartLockAvailable()) {
        UiUtil.showSoftKeyboard(ui.editText, ui.messageText)
    }
}
