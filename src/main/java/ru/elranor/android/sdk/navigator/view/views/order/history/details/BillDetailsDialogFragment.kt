/*
 * Shows a bottom dialog listing the bill items stored under KEY_BILL_ITEMS in the fragment
 * arguments. The list is read lazily when the view is created and handed to BillItemsAdapter with
 * 16 dp converted to pixels. The toolbar's back action dismisses the dialog.
 */
package ru.elranor.android.sdk.navigator.view.views.order.history.details

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import bills.BillItemsAdapter
import kotlinx.android.synthetic.main.tanker_fragment_bill_details.*
import metrics.Dimens
import ru.yandex.mobile.gasstations.R
import ru.elranor.ui.bottomdialog.TankerBottomDialog

class BillDetailsDialogFragment : DialogFragment() {

    /**
     * Read on first access; it throws if the fragment has no arguments or they hold no list under
     * KEY_BILL_ITEMS.
     */
    private val bills by lazy {
        readBillItems(requireArguments())
    }

    /**
     * Only acts when the dialog exists; onCreateDialog always builds a TankerBottomDialog.
     */
    override fun onDestroyView() {
        (dialog as? TankerBottomDialog)?.collapseOnDismiss = false
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 16 dp in pixels; at density 2.5 this gives 40.
        recyclerView.adapter = BillItemsAdapter(bills, (16 * Dimens.density).toInt())
        tankerToolbar.title = getString(R.string.tanker_bill_details)
        tankerToolbar.onBackClick = {
            dialog?.dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) =
        TankerBottomDialog(requireContext())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.tanker_fragment_bill_details, container, false)

    companion object {

        // API 33 and later use the typed call, element types are unchecked, and !! throws when the
        // key is missing or holds no ArrayList.
        fun readBillItems(bundle: Bundle) = bundle.run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getSerializable("KEY_BILL_ITEMS", ArrayList::class.java)
            } else {
                @Suppress("DEPRECATION")
                this.getSerializable("KEY_BILL_ITEMS") as? ArrayList<*>
            }
        }!!
    }
}
