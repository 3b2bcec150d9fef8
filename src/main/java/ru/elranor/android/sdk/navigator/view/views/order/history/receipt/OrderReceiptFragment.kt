/*
 * Lists the bills of one order history entry in a bottom dialog and opens a bill's details when
 * its row is tapped. The OrderHistoryDetails comes lazily from the arguments under "KEY_DETAILS".
 * Its currency symbol is handed to the row factory, and its bills become ReceiptItem rows in
 * onViewCreated. A tapped row's receipt goes to the OrderHistoryRouter taken from the hosting
 * activity.
 */
package ru.elranor.android.sdk.navigator.view.views.order.history.receipt

import recycler.AddressListAdapter
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import listitems.ReceiptItem
import kotlinx.android.synthetic.main.tanker_fragment_receipt.*
import resources.ColorResolver
import ru.elranor.android.sdk.navigator.models.data.OrderHistoryDetails
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.ReceiptViewHolder
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistoryRouter
import ru.elranor.navigation.BaseRouterProvider
import ru.elranor.recycler.DividerItemDecoration
import ru.elranor.ui.bottomdialog.TankerBottomDialog
import ru.yandex.mobile.gasstations.R

class OrderReceiptFragment : DialogFragment() {

    companion object {
        /**
         * Typed read on API 33 and above, untyped read with a cast below. The !! throws a
         * NullPointerException when the entry is absent or of another type.
         */
        fun getDetails(args: Bundle): OrderHistoryDetails {
            return (if (Build.VERSION.SDK_INT >= 33) {
                args.getSerializable("KEY_DETAILS", OrderHistoryDetails::class.java)
            } else {
                args.getSerializable("KEY_DETAILS") as? OrderHistoryDetails
            })!!
        }
    }

    private val router: Lazy<OrderHistoryRouter> = lazy {
        (requireActivity() as BaseRouterProvider).getRouter() as OrderHistoryRouter
    }

    private val details: Lazy<OrderHistoryDetails> = lazy {
        getDetails(requireArguments())
    }

    /**
     * Built on first access in onViewCreated, which also resolves details and the fragment's
     * layoutInflater at that point. The router is only resolved when a row is clicked.
     */
    private val adapter: Lazy<AddressListAdapter> = lazy {
        AddressListAdapter(
            mapOf(
                // view type of the receipt rows
                25 to ReceiptViewHolder.ReceiptFactory(
                    layoutInflater,
                    details.value.currencySymbol
                ) { receipt ->
                    router.value.openReceiptDetails(receipt)
                }
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.tanker_fragment_receipt, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return TankerBottomDialog(
            requireContext()
        ).apply {
            // The sheet takes the height of its content instead of a fixed height.
            setSheetHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tankerToolbar.navigationIcon = null

        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter.value
        val divider = ColorResolver.getDrawable(
            recyclerView.context,
            R.drawable.tanker_divider_receipt
        )
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                divider,
                null,
                14
            )
        )
        // When bills is null, setItems is never called and the list is left untouched. An empty
        // list is still passed on.
        details.value.bills
            ?.map {
                ReceiptItem(it)
            }
            ?.let {
                adapter.value.setItems(it)
            }
    }

}
