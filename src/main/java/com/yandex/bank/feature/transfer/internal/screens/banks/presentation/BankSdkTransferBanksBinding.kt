/*
 * A hand-written view binding for the banks screen: inflate builds the layout and finds its four
 * views by id, and the screen uses them through the fields.
 */
package com.yandex.bank.feature.transfer.internal.screens.banks.presentation

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.yandex.bank.feature.transfer.internal.screens.common.widgets.TransferErrorView
import com.yandex.bank.widgets.common.LoadableInput
import com.yandex.bank.widgets.common.ToolbarView
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_transfer_banks. */
internal class BankSdkTransferBanksBinding(
    private val rootView: ConstraintLayout,
    val errorView: TransferErrorView,
    val filterInput: LoadableInput,
    val recycler: RecyclerView,
    val toolbar: ToolbarView,
) : ViewBinding {
    override fun getRoot() = rootView

    /** Whether the list takes taps. */
    fun setEnabled(enabled: Boolean) {
        // Only the list is toggled; the filter input and error view keep their state.
        recycler.isEnabled = enabled
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): BankSdkTransferBanksBinding {
            // With attachToRoot false, inflate returns the layout's own root, which the
            // ConstraintLayout cast needs, while parent still supplies its layout params.
            val root = inflater.inflate(R.layout.bank_sdk_transfer_banks, parent, false) as ConstraintLayout
            // Attached by hand only when asked; a null parent leaves the view unattached.
            if (attach) parent?.addView(root)
            // The found views are not checked; the layout must hold all four ids with the expected
            // types.
            return BankSdkTransferBanksBinding(root, root.findViewById(R.id.errorView), root.findViewById(R.id.filterInput), root.findViewById(R.id.recycler), root.findViewById(R.id.toolbar))
        }
    }
}
