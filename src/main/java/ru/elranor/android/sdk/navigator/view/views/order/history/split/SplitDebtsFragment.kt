/*
 * Shows a bottom sheet listing split-payment debts and keeps it in sync with a SplitDebtsViewModel
 * built from the order history router, a new repository and the application context. Once a view
 * exists, the fragment observes three streams: the debt list goes into the recycler adapter, the
 * session state toggles the loading and retry views and fills the totals, and error messages open
 * a single alert dialog. Tapping a debt item marks it in the view model and then starts polling
 * for it.
 */
package ru.elranor.android.sdk.navigator.view.views.order.history.split

import recycler.AddressListAdapter
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import dialogs.BaseBottomDialogFragment as BaseFragment
import livedata.subscribe as observeValue
import providers.ContextProvider
import resources.ColorResolver.resolveDrawable
import ru.elranor.android.sdk.navigator.data.repository.OrderHistoryRepository
import ru.elranor.android.sdk.navigator.models.data.Split
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.SplitDebtViewHolder
import ru.elranor.android.sdk.navigator.view.views.ErrorView
import ru.elranor.android.sdk.navigator.view.views.SessionState
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistoryRouter
import ru.elranor.navigation.BaseRouterProvider
import ru.elranor.recycler.DividerItemDecoration
import ru.elranor.utils.extensions.setVisible
import ru.yandex.mobile.gasstations.R
import viewmodels.getViewModel

internal class SplitDebtsFragment : BaseFragment() {

    private companion object {
        // View type under which the split debt items are registered in the adapter
        private const val VIEW_TYPE = 39
    }

    /**
     * Resolved on first access, which happens in onCreate; the host activity must implement
     * BaseRouterProvider with an OrderHistoryRouter, or the casts throw ClassCastException.
     */
    private val router by lazy {
        (requireActivity() as BaseRouterProvider).router as OrderHistoryRouter
    }

    private lateinit var viewModel: SplitDebtsViewModel

    /**
     * Built lazily because layoutInflater needs an attached fragment. The item callback first
     * updates the tapped item with true and only then starts polling for it.
     */
    private val recyclerAdapter by lazy {
        AddressListAdapter(
            mapOf(
                VIEW_TYPE to SplitDebtViewHolder.SplitDebtFactory(
                    layoutInflater,
                    {
                        viewModel.updateDebtItem(it, true)
                        viewModel.startPolling(it)
                    }
                )
            )
        )
    }

    /**
     * Holds the error alert currently on screen, so a newer message or the view's destruction can
     * dismiss it.
     */
    private var dialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val orderHistoryRouter = router
        val debtRepository = OrderHistoryRepository()

        viewModel = getViewModel(
            this,
            SplitDebtsViewModel::class.java,
            SplitDebtsViewModel.ViewModelFactory(
                router = orderHistoryRouter,
                repository = debtRepository,
                contextProvider = ContextProvider(requireContext().applicationContext)
            )
        ) as SplitDebtsViewModel

        // Subscriptions are tied to the view's lifecycle rather than the fragment's, so they are
        // made again for each new view; a null owner means the view is gone and is skipped.
        viewLifecycleOwnerLiveData.observe(this, Observer { owner ->
            owner?.let {
                viewModel.debts.observeValue(it) { items ->
                    recyclerAdapter.submitList(items)
                }

                viewModel.state.observeValue(it) { state ->
                    requireView().findViewById<LinearLayout>(R.id.loadingView).setVisible(state is SessionState.Loading)
                    requireView().findViewById<ErrorView>(R.id.retryView).setVisible(state is SessionState.Error)
                    setDebtDataState(state)
                }

                viewModel.errorMessage.observeValue(it) { message ->
                    if (message.isNullOrBlank().not()) {
                        // Clearing the value first keeps a redelivered message from reopening the
                        // dialog. The null this emits comes back through this observer and is
                        // ignored by the blank check.
                        viewModel.errorMessage.value = null
                        // Only one alert is kept: an earlier one is dismissed before the new one
                        // replaces the reference.
                        dialog?.dismiss()

                        dialog = AlertDialog.Builder(requireContext())
                            .apply {
                                setMessage(message)
                                setPositiveButton(android.R.string.ok) { dialogInterface, _ -> dialogInterface.dismiss() }
                                // Dismissing by any means, not just the OK button, reports null
                                // back to the view model.
                                setOnDismissListener { viewModel.showErrorMessage(null) }
                            }
                            .show()
                    }
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.tanker_fragment_split_debt_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ErrorView>(R.id.retryView).onRetryClick = {
            viewModel.loadData()
        }

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // With no item animator, list updates from submitList are drawn without change animations.
        recyclerView.itemAnimator = null
        recyclerView.adapter = recyclerAdapter

        val decoration = DividerItemDecoration(
            divider = resolveDrawable(requireContext(), R.drawable.tanker_divider_vertical_8)
        )

        recyclerView.addItemDecoration(decoration)

    }

    override fun onDestroyView() {
        // The alert is dismissed here so it does not outlive the view whose observers created it.
        dialog?.dismiss()
        super.onDestroyView()
    }

    /**
     * Only a ContentState whose data is a Split.DebtInfo fills the totals. Any other state, such
     * as Loading, leaves the last shown sums in place.
     */
    private fun setDebtDataState(state: SessionState) {

        val debtInfo =
            if (state is SessionState.ContentState)
                state.data as? Split.DebtInfo
            else null

        if (debtInfo != null) {
            requireView().findViewById<TextView>(R.id.totalSumTv).text = debtInfo.totalSum
            requireView().findViewById<TextView>(R.id.nextPayTv).text = debtInfo.nextSum
        }
    }

}
