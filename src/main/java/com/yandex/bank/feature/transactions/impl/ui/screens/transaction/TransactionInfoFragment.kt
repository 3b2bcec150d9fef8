/*
 * Shows one transaction's details as a single RecyclerView list rebuilt from each view state.
 * render flattens the state into a header item, an optional block of action rows and an optional
 * block of info rows, each block led by a divider line. It hands the list through a data source
 * built on adapter::setItems and also updates the error view and toolbar title. Action clicks go
 * to the view model's router, and the error view's buttons either retry loading or defer to the
 * view model.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.transaction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncDifferConfig
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter
import com.yandex.bank.core.common.ui.delegates.lineAdapterDelegate
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.screenArguments
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transactions.api.TransactionsFeature
import com.yandex.bank.feature.transactions.impl.domain.states.TransactionState
import com.yandex.bank.feature.transactions.impl.ui.screens.transaction.delegates.transactionActionsAdapterDelegate
import com.yandex.bank.feature.transactions.impl.ui.screens.transaction.delegates.transactionHeadersAdapterDelegate
import com.yandex.bank.feature.transactions.impl.ui.screens.transaction.delegates.transactionInfoAdapterDelegate
import com.yandex.bank.feature.transactions.impl.ui.screens.transaction.delegates.transactionInfoHeaderAdapterDelegate
import com.yandex.bank.feature.transactions.impl.ui.screens.transaction.delegates.transactionSpaceAdapterDelegate
import com.yandex.bank.widgets.common.ErrorView
import databinding.BankSdkScreenTransactionInfoBinding
import datasource.TransactionInfoAdapterDataSource
import details.TransactionAction
import divider.LineItem
import infoitems.TransactionActionItem
import infoitems.TransactionHeaderItem
import infoitems.TransactionInfoHeaderItem
import infoitems.TransactionInfoItem
import infoitems.TransactionSpaceItem
import java.util.ArrayList
import uikit.ListItem
import uikit.ListItemDiffCallback
import ru.yandex.mobile.gasstations.R
import viewstate.TransactionInfoViewState

/**
 * Transaction details screen.
 */
internal class TransactionInfoFragment(
    private val transactionInfoViewModelFactory: TransactionInfoViewModel.Factory
) : BaseMvvmFragment<BankSdkScreenTransactionInfoBinding, TransactionInfoViewModel, TransactionInfoViewState>(
    viewModelClass = TransactionInfoViewModel::class.java
) {

    /**
     * One adapter serves every row kind; new lists are diffed with ListItemDiffCallback on a
     * background thread, so each render can pass a fresh list and only the changed rows are
     * rebound.
     */
    private val adapter = AsyncListDifferDelegationAdapter<ListItem>(
        AsyncDifferConfig.Builder(ListItemDiffCallback).build(),
        transactionActionsAdapterDelegate(
            clickListener = { item ->
                if (item.status == 0) {
                    // Clicks do nothing unless the item's status is 0; otherwise statement actions
                    // open the statement and support actions open the support chat, each with the
                    // action's payload.
                    val action = item.action
                    when (action) {
                        is TransactionAction.OpenStatement -> viewModel.router.openStatement(action.payload)
                        is TransactionAction.Support -> viewModel.router.openSupportChat(action.payload)
                    }
                }
            }
        ),
        transactionHeadersAdapterDelegate(),
        transactionInfoHeaderAdapterDelegate(),
        transactionInfoAdapterDelegate(),
        lineAdapterDelegate(),
        transactionSpaceAdapterDelegate()
    )

    /**
     * Created on first use so it can capture adapter::setItems; adapter is already set by then
     * because it is initialised when the fragment is constructed.
     */
    private val adapterDataSource: TransactionInfoAdapterDataSource by lazy {
        TransactionInfoAdapterDataSource(adapter::setItems)
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): BankSdkScreenTransactionInfoBinding =
        BankSdkScreenTransactionInfoBinding.inflate(
            inflater, container, false
        )

    /**
     * The view model is built from the transaction argument read from this fragment's screen
     * arguments.
     */
    override fun createViewModel(): TransactionInfoViewModel = transactionInfoViewModelFactory.create(
        transactionArgument = screenArguments<TransactionsFeature.TransactionArgument>(this)
    )

    override fun render(viewState: TransactionInfoViewState) {
        with(binding) {
            val error = viewState.error
            errorView.update(if (error != null) ErrorView.State(error) else null)
            val dataSource = adapterDataSource
            // The processing hint is passed on only when the transaction is PROCESSING; in every
            // other state it becomes null.
            val data = TransactionInfoAdapterDataSource.Data(
                viewState.image,
                viewState.headerTitle,
                viewState.headerSubtitle,
                viewState.amount,
                viewState.plusAmount,
                viewState.statusText,
                if (viewState.transactionState == TransactionState.PROCESSING) viewState.processingHint else null,
                viewState.actions,
                viewState.infoEntries,
                viewState.transactionState,
                viewState.type,
                viewState.infoHeaderTitle,
                viewState.comment
            )
            val items = ArrayList<ListItem>()
            items.add(
                TransactionHeaderItem(
                    data.image,
                    data.headerTitle,
                    data.headerSubtitle,
                    data.amount,
                    data.plusAmount,
                    data.statusText,
                    data.processingHint,
                    data.transactionState,
                    data.type,
                    data.comment
                )
            )
            // Each action maps to a title string and an icon; this when is an expression without
            // else, so every TransactionAction subtype must have a branch here.
            val actionItems = data.actions.map { action ->
                val (titleRes, iconRes) = when (action) {
                    is TransactionAction.OpenStatement ->
                        R.string.bank_sdk_dashboard_transaction_action_open_statement to R.drawable.bank_sdk_ic_statement
                    is TransactionAction.Support ->
                        R.string.bank_sdk_common_send_message_to_support to R.drawable.bank_sdk_ic_support
                }
                TransactionActionItem(titleRes, iconRes, action)
            }
            // The divider is added only with a non-empty action block, so a transaction without
            // actions has no line under its header.
            if (actionItems.isNotEmpty()) {
                items.add(LineItem)
                items.addAll(actionItems)
            }
            val infoItems = data.infoEntries.map { entry ->
                TransactionInfoItem(entry.label, entry.value, entry.details)
            }
            // The info block opens with a divider, a space and its title, then the rows.
            if (infoItems.isNotEmpty()) {
                items.add(LineItem)
                items.add(TransactionSpaceItem)
                items.add(TransactionInfoHeaderItem(data.infoHeaderTitle))
                // Spaces go between info rows, not after the last one
                infoItems.forEachIndexed { index, infoItem ->
                    items.add(infoItem)
                    // With three entries, indices 0 and 1 get a following space and index 2, the
                    // lastIndex, does not, giving row, space, row, space, row.
                    if (index < infoItems.lastIndex) {
                        items.add(TransactionSpaceItem)
                    }
                }
            }
            // The full list replaces the previous one on every render, so an item dropped from the
            // state disappears from the screen.
            dataSource.itemsConsumer(items)
            // Only the title changes; the rest of the toolbar state is copied from its current
            // value.
            toolbar.render {
                copy(titleText = Text.from(viewState.title))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            // The adapter is attached once per view; render only swaps its items.
            transactionInfoRecycler.adapter = adapter
            // The primary error button retries loading, and the secondary one is handled by the
            // view model.
            errorView.setPrimaryButtonOnClickListener {
                viewModel.loadTransactionInfo()
            }
            errorView.setSecondaryButtonClickListener(viewModel::onErrorSecondaryButtonClick)
        }
    }
}
