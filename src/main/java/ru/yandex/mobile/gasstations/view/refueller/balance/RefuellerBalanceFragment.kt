/*
 * Shows a refueller's balance and transaction history in a swipe-to-refresh RecyclerView, with all
 * data and paging state held in RefuellerBalanceViewModel. The view model is built in onCreate.
 * Its items LiveData is observed only once a view lifecycle exists, and each emission stops the
 * refresh spinner and replaces the adapter's contents. Scrolling to the end asks the view model
 * for the next page, while pull-to-refresh and the transaction link reload from page zero. The
 * cashout row opens a web page through the view model's router.
 */
package ru.yandex.mobile.gasstations.view.refueller.balance

import recycler.AddressListAdapter
import contextutils.getDrawableCompat as drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.fragment_refueller_balance.*
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.ListItemViewHolder
import ru.elranor.recycler.DividerItemDecoration
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.view.refueller.RefuellerActivity
import viewholders.BalanceFactory
import holders.SeparatorViewHolder as DividerFactory
import viewholders.ErrorFactory
import viewholders.LoadingFactory
import viewholders.TransactionFactory

class RefuellerBalanceFragment : Fragment() {

    companion object {}

    private lateinit var viewModel: RefuellerBalanceViewModel

    /**
     * Casts the host activity, so this fragment works only inside RefuellerActivity; it is first
     * read in onCreate when the view model factory is built.
     */
    private val router by lazy { (activity as RefuellerActivity).router }

    /**
     * Lazy so that layoutInflater and viewModel are ready by its first use in onViewCreated; the
     * map pairs integer keys with the view holder factories given to the adapter.
     */
    private val recyclerAdapter by lazy {
        AddressListAdapter(
            mapOf(
                15 to BalanceFactory.Factory(layoutInflater),
                6 to TransactionFactory.Factory(
                    layoutInflater,
                    onLinkClicked = { viewModel.reload() }
                ),
                20 to LoadingFactory.Factory(layoutInflater),
                40 to ErrorFactory.Factory(layoutInflater),
                35 to DividerFactory.Factory(
                    layoutInflater,
                    R.layout.tanker_item_divider_refueller_balance
                ),
                18 to ListItemViewHolder.Factory(
                    layoutInflater, { model ->
                    when (model.data as? Int) {
                        R.string.tanker_refueller_cashout -> {
                            viewModel.router.openUrl(
                                viewModel.contextProvider.getString(R.string.tanker_refueller_cashout),
                                "/refueller/cashout",
                                null
                            )
                        }
                    }
                })
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(
            this,
            RefuellerBalanceViewModel.Factory(
                router,
                ContextProvider(requireContext().applicationContext)
            )
        )[RefuellerBalanceViewModel::class.java]

        // Observing items with the view's lifecycle rather than the fragment's removes the
        // observer in onDestroyView. A recreated view then gets a single fresh observer, and no
        // stale swipeRefresh is touched.
        viewLifecycleOwnerLiveData.observe(this) {
            if (it != null) {
                viewModel.items.observe(it) {
                    swipeRefresh.isRefreshing = false
                    recyclerAdapter.setItems(it)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Set on each resume rather than once, so the title is reapplied whenever the fragment
        // becomes active again.
        activity?.setTitle(R.string.gas_title_balance)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.apply {
            adapter = recyclerAdapter
            addItemDecoration(
                DividerItemDecoration(
                    context.drawable(R.drawable.tanker_divider_refueller)
                )
            )

            addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        val layoutManager = this@apply.layoutManager as LinearLayoutManager

                        val visibleItemCount = layoutManager.childCount
                        val totalItemCount = layoutManager.itemCount
                        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

                        // Request the next page once the end of the list is visible
                        if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                            // firstVisibleItem is -1 when nothing is laid out, and lists under 20
                            // rows are not paged. Example: 8 visible rows from position 14 in a
                            // 22-item list give 22 >= 22, so with hasMore true, page 0 and no load
                            // running, page 1 is requested.
                            if (firstVisibleItem >= 0 && totalItemCount >= 20 && viewModel.hasMore) {
                                val page = viewModel.page
                                // page stays -1 until a first load succeeds. The loading flag
                                // keeps repeated scroll callbacks from restarting the current
                                // request, since loadTransactions cancels any running job.
                                if (page > -1 && !viewModel.loading) {
                                    viewModel.loadTransactions(page + 1)
                                }
                            }
                        }
                    }
                }
            )
        }

        swipeRefresh
            .setOnRefreshListener {
                // Reload clears the stored pages and refetches page 0 with the balance; the
                // spinner stops when the next items value arrives, whether rows or an error row.
                viewModel.reload()
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_refueller_balance, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
