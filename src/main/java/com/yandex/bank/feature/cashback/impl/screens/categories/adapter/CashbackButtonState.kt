package com.yandex.bank.feature.cashback.impl.screens.categories.adapter

import android.widget.CompoundButton

/** A category row's payload: whether its checkbox may be toggled. */
enum class CashbackButtonState { ENABLED, DISABLED }

/** Checks or unchecks this box; with [notify] false its listener is not told. */
fun CompoundButton.setChecked(checked: Boolean, notify: Boolean) {
    if (!notify) setOnCheckedChangeListener(null)
    isChecked = checked
}
