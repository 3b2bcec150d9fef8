/*
 * Wraps a confirmation alert as a navigation screen: createFragment builds the dialog and passes
 * the screen's callback into it. The dialog's OK button runs that callback, and Cancel only closes
 * the dialog.
 */
package ru.elranor.android.sdk.navigator.view.views.masterpass.wallet

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ru.elranor.navigation.DialogFragmentScreen
import ru.yandex.mobile.gasstations.R

/** The wallet's edit alert: it tells how cards are removed, and OK hands on to [removeClick]. */
internal class MasterPassAlertScreen(private val removeClick: () -> Unit) : DialogFragmentScreen {
    override fun createFragment(): DialogFragment = MasterPassAlertDialog().also { it.onConfirm = removeClick }
}

class MasterPassAlertDialog : DialogFragment() {

    /**
     * Defaults to a no-op so that the OK button always has something to call, even before a
     * callback is set.
     */
    var onConfirm: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setMessage(R.string.master_pass_remove_cards_message)
        .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
        .setNegativeButton(android.R.string.cancel, null)
        .create()
}
