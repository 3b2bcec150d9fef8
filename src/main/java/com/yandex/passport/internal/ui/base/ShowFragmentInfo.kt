package com.yandex.passport.internal.ui.base

import androidx.fragment.app.Fragment

/** A screen that a model asks the host activity to show: made by [create], under [tag]. */
class ShowFragmentInfo(val create: () -> Fragment, val tag: String, val addToBackStack: Boolean)
