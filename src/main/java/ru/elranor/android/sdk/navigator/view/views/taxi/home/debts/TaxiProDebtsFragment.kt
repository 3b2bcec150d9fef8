/*
 * Shows a driver's debts in a bottom sheet. The debts arrive serialized in the fragment arguments
 * and build a component whose factory creates the view model. The view model's flows feed the list
 * adapter and the total-sum text. onCreate creates the view model and subscribes to the view
 * lifecycle before any view exists, and onViewCreated wires the list. Collection runs in each
 * view's lifecycle scope, so it ends with that view and starts again for a new one.
 */
package ru.elranor.android.sdk.navigator.view.views.taxi.home.debts

import recycler.AddressListAdapter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import dialogs.BaseBottomDialogFragment
import java.io.Serializable
import kotlinx.android.synthetic.main.tanker_fragment_corps_debts.*
import kotlinx.coroutines.launch
import contextutils.getDrawableCompat as resolveDrawableAttr
import ru.elranor.android.sdk.navigator.models.data.Taximeter
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.TaxiDebtViewHolder
import ru.elranor.android.sdk.navigator.view.views.taxi.home.TaxiProHomeActivity
import ru.elranor.recycler.DividerItemDecoration
import ru.elranor.ui.bottomdialog.TankerBottomDialog
import ru.yandex.mobile.gasstations.R
import viewmodelfactory.ProviderViewModelFactory
import viewmodels.ViewModelUtils

internal class TaxiProDebtsFragment : BaseBottomDialogFragment() {

    /**
     * Assigned in onCreate; reading it earlier throws.
     */
    lateinit var viewModel: TaxiProDebtsViewModel
    private val recyclerAdapter by lazy {
        AddressListAdapter(
            mapOf(
                // view type of the debt items
                67 to TaxiDebtViewHolder.Factory(layoutInflater),
            )
        )
    }

    override fun createBottomDialog(savedInstanceState: Bundle?): TankerBottomDialog {
        return super.createBottomDialog(savedInstanceState).apply {
            // The sheet's height follows its content instead of a fixed size.
            setSheetHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The host must be TaxiProHomeActivity; any other host, or no activity, makes this cast
        // throw.
        val componentFactory = (activity as TaxiProHomeActivity).component.corpsTaxiDebtsComponent()
        val debts = getDebts(requireArguments())
        val component = componentFactory.create(this, debts)

        viewModel = ViewModelUtils.getViewModel(
            this,
            TaxiProDebtsViewModel::class.java,
            ProviderViewModelFactory(component.viewModelFactory())
        ) as TaxiProDebtsViewModel

        // The owner is null once the view is destroyed, so collectors are started only while a
        // view exists.
        viewLifecycleOwnerLiveData.observe(this, Observer { viewLifecycle ->
            if (viewLifecycle != null) {
                viewLifecycle.lifecycleScope.launch {
                    viewModel.items.collect {
                        recyclerAdapter.setItems(it)
                    }
                }

                viewLifecycle.lifecycleScope.launch {
                    viewModel.totalSum.collect {
                        // totalSumTv is looked up on the current view, which exists while this
                        // scope is active.
                        totalSumTv.text = it
                    }
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        debtsRv.apply {
            adapter = recyclerAdapter
            layoutManager = LinearLayoutManager(context)
            // Draws the themed divider between debt rows.
            addItemDecoration(
                DividerItemDecoration(
                    context.resolveDrawableAttr(R.drawable.tanker_divider_taximeter_home)
                )
            )
        }
    }

    /**
     * From API 33 the typed getSerializable is used. Older versions read the untyped value and
     * keep it only if it is a T; for example, a String stored under the key with T = Debts yields
     * null.
     */
    inline fun <reified T : Serializable> Bundle.customGetSerializable(key: String): T? {
        if (Build.VERSION.SDK_INT >= 33) {
            return getSerializable(key, T::class.java)
        } else {
            val obj = getSerializable(key)

            return if (obj is T) {
                obj
            } else {
                null
            }
        }
    }

    /**
     * Throws if KEY_DEBTS is absent or holds another type, because of the non-null assertion.
     */
    fun getDebts(arguments: Bundle): Taximeter.Home.Debts =
        arguments.customGetSerializable<Taximeter.Home.Debts>(KEY_DEBTS)!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.tanker_fragment_corps_debts, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Callers must store the Debts under this key before the fragment is created.
         */
        const val KEY_DEBTS = "KEY_DEBTS"
    }
}
