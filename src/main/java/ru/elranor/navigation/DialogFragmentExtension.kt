package ru.elranor.navigation

import androidx.fragment.app.DialogFragment
import ru.elranor.ui.bottomdialog.TankerBottomDialog

/**
 * The listener is attached before dismiss so that it fires for this same dismissal.
 */
fun DialogFragment.dismissTankerBottomDialogWithCallback(onDismiss: () -> Unit) {
    val tankerDialog = dialog as? TankerBottomDialog
    if (tankerDialog != null) {
        tankerDialog.onDismiss = { onDismiss.invoke() }
    }
    // Without a TankerBottomDialog the fragment falls back to dismiss, and onDismiss is never
    // invoked here.
    tankerDialog?.dismiss() ?: run {
        dismiss()
    }
}

fun DialogFragment.dismissTankerBottomDialog() = dismissTankerBottomDialogWithCallback { }
