package com.yandex.passport.internal.ui.util

import android.view.KeyEvent
import android.widget.TextView

/** Runs [action] when the keyboard's action key (done, go, next) is pressed in the field. */
class EditorActionListener(private val action: () -> Unit) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (event == null || event.action == KeyEvent.ACTION_DOWN) {
            action()
        }
        return true
    }
}
