/*
 * Builds a log-out confirmation alert on the fragment's context. Its positive button runs the
 * callback, and its negative button has no listener, so it only closes the dialog.
 */
package com.yandex.bank.widgets.common.bottomsheet

import androidx.appcompat.app.AlertDialog
import com.yandex.bank.core.presentation.BindingFragment
import ru.yandex.mobile.gasstations.R

/** Asks whether to log out; [onConfirm] runs when the user agrees. */
fun showLogoutConfirmation(fragment: BindingFragment<*>, onConfirm: () -> Unit) {
    // The block runs on the fragment, so requireContext() below throws if the fragment is not
    // attached to a context.
    with(fragment) {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.bank_sdk_menu_logout_confirmation_title)
            .setPositiveButton(R.string.bank_sdk_menu_logout) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.bank_sdk_menu_logout_cancel, null)
            .showAlertDialog()
    }
}
