/*
 * Shows a bottom sheet where the user turns map prices on or off and picks which fuel's prices the
 * map shows. In onCreate it builds a dependency component from the hosting MainActivity, passing
 * in the fuel list read from the arguments, and takes the view model from that component before
 * the base onCreate runs. Once a view lifecycle owner exists, the view model's items feed the grid
 * adapter and its show-prices flag drives the switch. Switch changes and fuel taps write to the
 * view model's map prices manager and then push the filter remotely.
 */
package ru.yandex.mobile.gasstations.view.main.prices

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dialogs.BaseBottomDialogFragment
import metrics.Dimens
import java.io.Serializable
import recycler.AddressListAdapter
import livedata.subscribe
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.models.data.Fuel
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.PriceFilterViewHolder
import ru.elranor.recycler.SpacingItemDecoration
import ru.elranor.ui.bottomdialog.TankerBottomDialog
import ru.elranor.ui.uimode.TankerUiSwitchView
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.view.main.MainActivity

class PricesFilterBottomDialog : BaseBottomDialogFragment() {

    lateinit var viewModel: PricesFilterViewModel

    override fun createBottomDialog(savedInstanceState: Bundle?): TankerBottomDialog {
        // The sheet sizes itself to the inflated content instead of a fixed height.
        return super.createBottomDialog(savedInstanceState).apply {
            setSheetHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * The dialog must be hosted by MainActivity, or the chain yields null, viewModel stays unset
     * and its first read throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (activity as? MainActivity)
            ?.diComponent
            ?.pricesBuilder()
            ?.fragment(this)
            ?.fuels(readFuelPrices(this))
            ?.build()
            ?.apply {
                viewModel = viewModelProvider.get()
            }
        super.onCreate(savedInstanceState)
        // Subscriptions are bound to each view instance, so they stop when the view is destroyed
        // and are set up again when it is recreated; the null emitted after destruction is
        // skipped.
        viewLifecycleOwnerLiveData.observe(this) { lifecycleOwner ->
            lifecycleOwner ?: return@observe
            viewModel.fuelItems.subscribe(lifecycleOwner) {
                adapter.submitList(it)
            }
            viewModel.showPrices.subscribe(lifecycleOwner) {
                // requireView is valid here because this observer only runs while the view
                // lifecycle owner is alive.
                requireView().findViewById<TankerUiSwitchView>(R.id.showPricesSwitch).isChecked = it
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fuel items are laid out four per row.
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(requireContext(), 4)
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // With no animator, resubmitting the list after a selection redraws items without change
        // animations.
        view.findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        // Spacing is 8 dp turned into pixels, for example 8 × 2.75 = 22 px.
        view.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            SpacingItemDecoration.create((8 * Dimens.density).toInt()),
        )

        // The flag is stored before setFilterRemote runs because that call reads it back from the
        // manager.
        view.findViewById<TankerUiSwitchView>(R.id.showPricesSwitch).setOnCheckedChangeListener { _, isChecked ->
            viewModel.mapPricesManager.isMapPricesEnabled = isChecked
            viewModel.setFilterRemote()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return layoutInflater.inflate(R.layout.dialog_price_filter, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Lazy creation defers reading layoutInflater and viewModel until first use, which comes after
     * onCreate has set viewModel.
     */
    private val adapter: AddressListAdapter by lazy {
        AddressListAdapter(
            mapOf(
                // Factories are keyed by view type
                44 to PriceFilterViewHolder.PriceFilterFactory(layoutInflater) { fuel ->
                    if (viewModel.mapPricesManager.isMapPricesEnabled) {
                        viewModel.logger.logEvent(
                            Constants.Event.MapPrices, mapOf(
                                "FilterItemClick" to mapOf(
                                    Constants.EventKey.FuelId.rawValue to fuel.id,
                                ),
                            )
                        )
                        viewModel.mapPricesManager.selectedFuel = fuel
                        viewModel.updateFuelItems(fuel)
                        viewModel.setFilterRemote()
                    }
                },
            )
        )
    }

    companion object {

        /**
         * API 33 and later use the typed getSerializable overload; requireArguments throws if the
         * dialog was created without arguments.
         */
        fun readFuelPrices(dialog: PricesFilterBottomDialog): List<Fuel> {
            return with(dialog.requireArguments()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getSerializable("KEY_FUEL_PRICES", Any::class.java as Class<Serializable>)
                } else {
                    getSerializable("KEY_FUEL_PRICES")
                } as List<Fuel>
            }
        }

    }
}
