/*
 * Shows a wrap-content bottom sheet that lists fuel offers received through the fragment
 * arguments. In onCreate, the offers and the currency symbol are read lazily from the arguments
 * and passed to the view model factory, together with the host activity's router. onViewCreated
 * sets up the list and its adapter. Each time a view lifecycle appears, the view model's offers
 * flow is collected for that view, and every emitted list is submitted to the adapter.
 */
package ru.elranor.android.sdk.navigator.view.views.order.post.offers

import recycler.AddressListAdapter
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import dialogs.BaseBottomDialogFragment
import java.io.Serializable
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import androidx.lifecycle.lifecycleScope
import ru.elranor.navigation.BaseRouterProvider
import resources.intRes as getDimensionCompat
import contextutils.getDrawableCompat
import ru.elranor.android.sdk.navigator.view.views.fueloffers.OffersRecyclerView
import ru.elranor.android.sdk.navigator.models.data.FuelPriceItem
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.FuelOfferViewHolder
import ru.elranor.recycler.DividerItemDecoration
import ru.elranor.ui.bottomdialog.TankerBottomDialog
import ru.yandex.mobile.gasstations.R
import viewmodels.obtainViewModel

internal class OrderPostOffersFragmentDialog : BaseBottomDialogFragment() {
    companion object {
        private const val KEY_OFFERS = "KEY_OFFERS"
        private const val KEY_CURRENCY_SYMBOL = "KEY_CURRENCY_SYMBOL"
    }

    /**
     * Read on first access, which happens in onCreate. Below API 33 the untyped getter is used,
     * and `as?` turns a missing value or a non-String value into null.
     */
    @Suppress("DEPRECATION")
    private val currencySymbol: String? by lazy {
        val arguments = requireArguments()
        // From API 33 the class-checked getSerializable overload is available, so the older
        // overload is used only below it.
        if (Build.VERSION.SDK_INT >= 33) {
            arguments.getSerializable(KEY_CURRENCY_SYMBOL, String::class.java)
        } else {
            arguments.getSerializable(KEY_CURRENCY_SYMBOL) as? String
        }
    }

    /**
     * requireArguments throws if the fragment has no arguments bundle. The value read from the
     * bundle is cast to a list without checking its element type.
     */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    private val offers: List<FuelPriceItem> by lazy {
        val arguments = requireArguments()
        val serializable = if (Build.VERSION.SDK_INT >= 33) {
            arguments.getSerializable(KEY_OFFERS, Any::class.java as Class<Serializable>)
        } else {
            arguments.getSerializable(KEY_OFFERS)
        }
        // A missing KEY_OFFERS entry yields an empty list rather than a failure.
        if (serializable == null) emptyList() else serializable as List<FuelPriceItem>
    }

    private lateinit var viewModel: OrderPostOffersViewModel
    private lateinit var recyclerAdapter: AddressListAdapter

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.createBottomDialog(savedInstanceState)
        dialog.setSheetHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        return dialog
    }

    override fun createBottomDialog(savedInstanceState: Bundle?): TankerBottomDialog {
        val dialog = super.createBottomDialog(savedInstanceState)
        dialog.setSheetHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host activity must implement BaseRouterProvider, or this cast throws.
        val router = (requireActivity() as BaseRouterProvider).router

        viewModel = obtainViewModel(
            this,
            OrderPostOffersViewModel::class.java,
            OrderPostOffersViewModel.Factory(
                router,
                offers,
                currencySymbol
            )
        )

        // The observer is registered with the fragment itself as owner, so it outlives individual
        // views. Each new view lifecycle starts a fresh collection, and that collection is
        // cancelled when its view's lifecycleScope ends.
        viewLifecycleOwnerLiveData.observe(this) { lifecycleOwner ->
            if (lifecycleOwner != null) {
                viewModel.offersFlow
                    .onEach { list ->
                        recyclerAdapter.submitList(list)
                    }
                    .launchIn(lifecycleOwner.lifecycleScope)
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<OffersRecyclerView>(R.id.recyclerView)
        // Turning off item animation and nested scrolling keeps list updates and scrolling inside
        // the sheet free of separate animations.
        recyclerView.itemAnimator = null
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                divider = recyclerView.context.getDrawableCompat(R.drawable.tanker_divider_vertical)
            )
        )
        recyclerView.setCorners(recyclerView.context.getDimensionCompat(R.dimen.tanker_basic_padding))
        val baseFactory = FuelOfferViewHolder.Factory(layoutInflater, false)
        // The adapter picks a view holder factory by view type, and only type 17 is registered
        // here.
        recyclerAdapter = AddressListAdapter(
            mapOf(
                17 to baseFactory,
            )
        )
        recyclerView.adapter = recyclerAdapter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.tanker_view_order_post_offers, container, false)
    }
}
