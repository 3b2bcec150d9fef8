package com.yandex.bank.core.utils.text

import android.text.Editable
import android.text.TextWatcher

/** A text watcher that is told only after each change. */
class AfterTextChangedWatcher(private val afterChanged: (Editable) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable) = afterChanged(s)
}

/** The same watcher, under the name the QR amount screen gives it. */
typealias TextWatcherAdapter = AfterTextChangedWatcher
