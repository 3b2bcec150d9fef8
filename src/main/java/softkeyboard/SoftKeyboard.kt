package softkeyboard

import android.app.Activity
import android.view.View
import keyboard.hideKeyboard as hideKeyboardOf

/** Hides the soft keyboard from this view's window. */
fun View.hideKeyboard() = context.hideKeyboardOf(this)

/** Hides the soft keyboard from this activity's window. */
fun Activity.hideKeyboard() = window.decorView.hideKeyboard()
