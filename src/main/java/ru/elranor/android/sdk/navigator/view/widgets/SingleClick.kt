package ru.elranor.android.sdk.navigator.view.widgets

import android.view.View
import clicks.throttleFirstClick

/** Runs action on a tap, ignoring the taps that follow it within half a second. */
fun View.setOnClickSingleListener(action: () -> Unit) = throttleFirstClick(action)
