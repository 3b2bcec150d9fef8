/*
 * Shows the order history as a paged list. A view model made in onCreate supplies the rows, the
 * totals and the debt banner as live data, and onViewCreated binds these to the views. The adapter
 * maps each row's type number to a factory that builds its view holder. Order rows open their
 * details through the router, and the error row asks the model to reload. A scroll listener asks
 * for the next page once the last row is visible and the model reports more.
 */
package ru.elranor.android.sdk.navigator.view.views.order.history.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import common.LoadingViewHolder
import listitems.DateHeader
import livedata.observeValues
import providers.ContextProvider
import recycler.AddressListAdapter
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.OrderHistoryViewHolder
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistoryRouter
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistorySource
import ru.elranor.android.sdk.navigator.view.views.order.history.ui.OrderStatisticProgressView
import ru.elranor.navigation.BaseRouterProvider
import ru.elranor.utils.extensions.showIf
import ru.yandex.mobile.gasstations.R
import viewholders.ErrorViewHolder
import viewmodels.getViewModel

/**
 * The order history list (OrderHistoryRouter.openHistory): the totals, a banner of split-payment
 * debts, and the orders grouped by day; the next page loads when the end of the list shows. A tap on
 * an order opens its details.
 */
internal class OrderHistoryListFragment : Fragment() {

    /**
     * Casts the host activity's router, so it throws if the activity is not a BaseRouterProvider
     * or its router is not an OrderHistoryRouter; being lazy, it is read only when first used.
     */
    private val router: OrderHistoryRouter by lazy {
        (requireActivity() as BaseRouterProvider).router as OrderHistoryRouter
    }

    private lateinit var viewModel: OrderHistoryListViewModel

    /**
     * Lazy because it needs layoutInflater and the router, which are only usable once the fragment
     * is attached; each key selects the factory for rows of that type.
     */
    private val listAdapter by lazy {
        AddressListAdapter(
            mapOf(
                24 to OrderHistoryViewHolder.OrderHistoryFactory(layoutInflater) {
                    // Details opened from this list are always marked as coming from the history
                    // list.
                    router.openDetails(it.id, OrderHistorySource.History)
                },
                23 to TextRowFactory(layoutInflater, R.layout.tanker_item_history_date) { (it as DateHeader).title.orEmpty() },
                21 to TextRowFactory(layoutInflater, R.layout.tanker_item_history_empty) { getString(R.string.tanker_history_empty) },
                20 to LoadingViewHolder.LoadingBuilder(layoutInflater),
                19 to ErrorViewHolder.ErrorBuilder(layoutInflater) { viewModel.reload() },
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The filter comes from the KEY_FILTER argument and is null when the fragment has no
        // arguments. The factory hands the model the router and a resource provider built on the
        // application context.
        viewModel = getViewModel(
            this,
            OrderHistoryListViewModel::class.java,
            OrderHistoryListViewModel.ViewModelFactory(router, arguments?.getString("KEY_FILTER"), false, ContextProvider(requireContext().applicationContext))
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.tanker_fragment_order_history_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.historyRv)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = listAdapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Checked on every scroll event; with 30 rows in the adapter, the next page is
                // requested only when position 29 is the last one visible.
                val last = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                if (viewModel.hasMore && last == listAdapter.itemCount - 1) viewModel.onLoadMore()
            }
        })
        val total = view.findViewById<OrderStatisticProgressView>(R.id.totalView)
        val debt = view.findViewById<TextView>(R.id.debtTv)
        debt.setOnClickListener { router.openSplit() }
        // Passed viewLifecycleOwner, so these bindings follow the view's lifecycle rather than the
        // fragment's.
        viewModel.items.observeValues(viewLifecycleOwner) { listAdapter.setItems(it) }
        // Each totals value is set and the view is then made visible.
        viewModel.total.observeValues(viewLifecycleOwner) {
            total.setInfo(it)
            total.showIf(true)
        }
        // Uses plain observe, so a null value reaches here; null clears the text and hides the
        // banner, and any other value shows its title and subtitle on two lines.
        viewModel.debtInfo.observe(viewLifecycleOwner) { info ->
            debt.text = info?.let { "${it.title}\n${it.subtitle}" }
            debt.showIf(info != null)
        }
    }

    /** A row of one text (a date header, the empty list's note). */
    private class TextRowFactory(inflater: LayoutInflater, private val layout: Int, private val text: (ListItem) -> String) :
        ViewHolderFactory(inflater) {
        /**
         * Each holder inflates the given layout, whose root must be a TextView because bind casts
         * itemView to one.
         */
        override fun createViewHolder(parent: ViewGroup) = object : BaseViewHolder<ListItem>(layoutInflater.inflate(layout, parent, false)) {
            override fun bind(model: ListItem) {
                (itemView as TextView).text = text(model)
            }
        }
    }
}
