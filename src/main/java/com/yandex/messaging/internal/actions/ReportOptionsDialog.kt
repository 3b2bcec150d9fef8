/*
 * Wraps an AlertDialog.Builder so that each button label runs a plain no-argument action, and
 * keeps the dialog it builds on the builder.
 */
package com.yandex.messaging.internal.actions

import android.app.Activity
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/** A dialog offering two reasons of a complaint, each running its action when chosen. */
class ReportOptionsDialog {

    class Builder(private val activity: Activity) {
        private val builder = AlertDialog.Builder(activity)
        /**
         * Set only by create(), so reading it before create() throws
         * UninitializedPropertyAccessException.
         */
        lateinit var dialog: AlertDialog
            private set

        /**
         * Returns this builder so calls chain; the dialog and button index passed to the click
         * listener are dropped.
         */
        fun positiveButton(@StringRes text: Int, action: () -> Unit) = apply { builder.setPositiveButton(text) { _, _ -> action() } }

        fun negativeButton(@StringRes text: Int, action: () -> Unit) = apply { builder.setNegativeButton(text) { _, _ -> action() } }

        fun create() = builder.create().also { dialog = it }
    }
}
