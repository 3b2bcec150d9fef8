package com.yandex.passport.internal.ui.base

import androidx.fragment.app.Fragment

/** A screen that a model asks the host activity to show: made by [create], under [tag], as a dialog where [animationType] says so. */
class ShowFragmentInfo(val create: () -> Fragment, val tag: String, val addToBackStack: Boolean, val animationType: AnimationType? = null) {
    enum class AnimationType { DIALOG }
}
