/*
 * Opens the split debts dialog, and since no arguments are set, each call just returns a new
 * SplitDebtsFragment.
 */
package ru.elranor.android.sdk.navigator.view.navigation

import androidx.fragment.app.DialogFragment
import ru.elranor.android.sdk.navigator.view.views.order.history.split.SplitDebtsFragment
import ru.elranor.navigation.DialogFragmentScreen

internal class SplitDebtsScreen : DialogFragmentScreen {

    override fun createFragment(): DialogFragment = SplitDebtsFragment()

}
