/*
 * Hides the soft keyboard of the window the view is in, using the view's window token and no
 * flags.
 */
package com.yandex.bank.feature.transfer.internal.screens.banks.presentation

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}
