/*
 * Opens the debt orders list dialog with a list of debt order items and a launch mode, both stored
 * as serializable fragment arguments.
 */
package ru.elranor.android.sdk.navigator.view.navigation

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import ru.elranor.android.sdk.navigator.models.data.Debt
import ru.elranor.android.sdk.navigator.view.views.debtoff.orders.list.DebtListLaunchMode
import ru.elranor.android.sdk.navigator.view.views.debtoff.orders.list.DebtOrdersListFragment
import ru.elranor.navigation.DialogFragmentScreen

internal class DebtOrdersListScreen(
    private val orders: List<Debt.OrderItem>,
    private val mode: DebtListLaunchMode
) : DialogFragmentScreen {

    override fun createFragment(): DialogFragment {
        val fragment = DebtOrdersListFragment()
        val bundle = Bundle()
        // Copying into an ArrayList gives putSerializable a Serializable snapshot, so later
        // changes to the caller's list do not reach the fragment.
        bundle.putSerializable("KEY_ORDERS", ArrayList(orders))
        bundle.putSerializable("KEY_MODE", mode)
        fragment.arguments = bundle
        return fragment
    }

}
