/*
 * Shows a bottom dialog listing the debt orders passed in the fragment arguments. A tapped order
 * is either paid off or opened, depending on the launch mode. onCreate builds the screen's
 * component from the hosting DebtOffActivity and takes DebtOrdersListViewModel from it. That view
 * model's orderItems feed the recycler adapter whenever a view exists. In DebtOff mode a tap
 * selects the order's payment data in debtOffManager. Each payment-status emission after that
 * fetches a purchase token and starts the payment on the view model's scope.
 */
package ru.elranor.android.sdk.navigator.view.views.debtoff.orders.list

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import dialogs.BaseBottomDialogFragment as BaseFragment
import component.DebtOrdersListComponent
import component.DebtOrdersListComponentBuilder
import viewmodel.ViewModelFactoryAdapter as ViewModelFactory
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import livedata.subscribe as observeLiveData
import modules.DebtOrdersListModule
import recycler.AddressListAdapter
import ru.elranor.android.sdk.navigator.models.data.Debt
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.OrderHistoryViewHolder
import ru.elranor.android.sdk.navigator.view.views.debtoff.DebtOffActivity
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistorySource
import ru.elranor.utils.extensions.hide
import ru.yandex.mobile.gasstations.R
import viewmodels.getViewModel as obtainViewModel

class DebtOrdersListFragment : BaseFragment() {

    /**
     * Both readers need an entry under these keys in the arguments bundle, and a missing entry or
     * one of another type ends in a NullPointerException from the !! operator.
     */
    companion object Arguments {
        private const val KEY_MODE: String = "KEY_MODE"
        private const val KEY_ORDERS: String = "KEY_ORDERS"

        fun Bundle.readMode(): DebtListLaunchMode {
            // From API 33 the typed getSerializable overload is used, and older releases fall back
            // to the deprecated untyped call with a safe cast, so a wrong type becomes null on
            // both paths.
            val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getSerializable(KEY_MODE, DebtListLaunchMode::class.java)
            } else {
                @Suppress("DEPRECATION")
                getSerializable(KEY_MODE) as? DebtListLaunchMode
            }
            return mode!!
        }

        @Suppress("UNCHECKED_CAST")
        fun Bundle.readOrders(): ArrayList<Debt.OrderItem> {
            val orders = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getSerializable(KEY_ORDERS, ArrayList::class.java)
            } else {
                @Suppress("DEPRECATION")
                getSerializable(KEY_ORDERS) as? ArrayList<*>
            }
            // Only the outer ArrayList is type-checked, and the element type is cast unchecked, so
            // a wrong element shows up only where an item is read.
            return orders!! as ArrayList<Debt.OrderItem>
        }
    }

    /**
     * Read lazily on the first tap, so the arguments must hold a mode by then.
     */
    private val mode: DebtListLaunchMode by lazy {
        requireArguments().readMode()
    }

    lateinit var viewModel: DebtOrdersListViewModel

    /**
     * Holds the collector of the current payment-status flow so that a new tap can cancel the
     * previous one; it is launched in the view model's scope, not the fragment's.
     */
    private var paymentStatusJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Builds the screen's component from the activity and takes the view model from it.
        val builder = (requireActivity() as DebtOffActivity).component
            .debtOrdersListComponentBuilder() as DebtOrdersListComponentBuilder
        builder.fragment = this
        builder.orders = requireArguments().readOrders()
        checkNotNull(builder.fragment)
        checkNotNull(builder.orders)
        val fragment = builder.fragment
        val provider = DebtOrdersListComponent(
            builder.parent,
            DebtOrdersListModule(),
            fragment,
            builder.orders
        ).viewModelProvider
        viewModel = obtainViewModel(
            fragment,
            DebtOrdersListViewModel::class.java,
            ViewModelFactory(provider)
        ) as DebtOrdersListViewModel
        // Observed on the fragment's own lifecycle so that each newly created view gets its own
        // orderItems subscription bound to that view's owner, while the null emitted on view
        // destruction is skipped.
        viewLifecycleOwnerLiveData.observe(this) { owner ->
            owner?.let {
                viewModel.orderItems.observeLiveData(it) { items ->
                    recyclerAdapter.setItems(items)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tanker_title).text =
            getString(R.string.tanker_debt_orders)
        requireView().findViewById<TextView>(R.id.tanker_subtitle).hide()
        requireView().findViewById<ImageView>(R.id.button_close_image).hide()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).let {
            it.setHasFixedSize(true)
            it.itemAnimator = null
            it.adapter = recyclerAdapter
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.tanker_view_debt_orders, container, false)

    /**
     * Created on first access, from onViewCreated or the items observer, after onCreate has set
     * viewModel, and the same instance serves every view the fragment creates.
     */
    private val recyclerAdapter by lazy {
        AddressListAdapter(
            mapOf(
                22 to OrderHistoryViewHolder.OrderHistoryFactory(
                    layoutInflater
                ) { item ->
                    when (mode) {
                        // A tap acts only when viewModel.orders has an order with the tapped id
                        // and paymentSdk data; otherwise the selection and the running job are
                        // left unchanged.
                        DebtListLaunchMode.DebtOff -> with(viewModel) {
                            orders.firstOrNull { it.order.id == item.id }?.paymentSdk?.let {
                                selectedOrderId = item.id
                                debtOffManager.select(it)
                                // Cancelling first keeps a single status collector, because each
                                // emission starts a payment and two live collectors would start
                                // payments for two orders.
                                paymentStatusJob?.cancel()
                                paymentStatusJob = debtOffManager.paymentStatus?.flow()?.onEach {
                                    // Each status emission launches its own coroutine that
                                    // requests a purchase token for the tapped order, stores it as
                                    // selectedPaymentId and passes it with the order id to
                                    // startPayment.
                                    viewModelScope.launch {
                                        runCatching {
                                            debtOffRepository.getPurchaseToken(item.id)
                                        }.onSuccess { result ->
                                            selectedPaymentId = result
                                            debtOffManager.startPayment(result, item.id)
                                        }.onFailure { e ->
                                            if (e !is CancellationException) {
                                                clearSelection()
                                            }
                                        }
                                    }
                                }?.launchIn(viewModelScope)
                            }
                        }

                        else -> viewModel.router.openOrder(item.id, OrderHistorySource.Debt)
                    }
                }
            )
        )
    }
}
