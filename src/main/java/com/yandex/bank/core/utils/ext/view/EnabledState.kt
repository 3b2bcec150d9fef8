package com.yandex.bank.core.utils.ext.view

import android.view.View

/** Enables or disables the view for taps, dimming it while disabled. */
fun View.setEnabledState(enabled: Boolean) {
    isEnabled = enabled
    alpha = if (enabled) 1f else 0.4f
}
