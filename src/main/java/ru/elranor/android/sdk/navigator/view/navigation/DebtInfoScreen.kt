/*
 * Opens the debt information dialog, which takes no arguments, so each call returns a new
 * DebtInfoFragment with none set.
 */
package ru.elranor.android.sdk.navigator.view.navigation

import androidx.fragment.app.DialogFragment
import ru.elranor.android.sdk.navigator.view.views.debtoff.info.DebtInfoFragment
import ru.elranor.navigation.DialogFragmentScreen

internal class DebtInfoScreen : DialogFragmentScreen {

    override fun createFragment(): DialogFragment = DebtInfoFragment()

}
