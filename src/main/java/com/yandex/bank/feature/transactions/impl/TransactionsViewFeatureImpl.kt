/*
 * Supplies the transactions feature's list adapter delegates, item-type checks, a DTO-to-entity
 * mapper and screen descriptors. Most delegate factories wrap the package's delegate builders and
 * change the callbacks so callers get an item id or entity instead of the view model. Two
 * delegates draw div cells directly through ViewBindingAdapterDelegate, splitting DivItem cells by
 * whether their div is DivTransaction or DivTitle. Screen methods build ScreenDescriptor values
 * whose fragment lambdas call screenFactory only when invoked, and transaction details choose a
 * div or regular screen from remote config.
 */
package com.yandex.bank.feature.transactions.impl

import adapters.AdapterDelegate
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import bindingadapters.ViewBindingAdapterDelegate
import bindings.TransactionDivBinding
import cells.SavingsCell
import com.yandex.bank.feature.transactions.api.TransactionsFeature
import com.yandex.bank.feature.transactions.api.TransactionsViewMapper
import com.yandex.bank.feature.transactions.api.dto.Transaction
import com.yandex.bank.feature.transactions.api.entities.TransactionEntity
import com.yandex.bank.feature.transactions.impl.ui.screens.list.TransactionsParams
import com.yandex.bank.feature.transactions.impl.ui.screens.list.delegates.TransactionsHorizontalPadding
import com.yandex.bank.feature.transactions.impl.ui.screens.list.delegates.paymentsAdapterDelegate as createPaymentsAdapterDelegate
import com.yandex.bank.feature.transactions.impl.ui.screens.list.delegates.paymentsGroupAdapterDelegate as createPaymentsGroupAdapterDelegate
import com.yandex.bank.feature.transactions.impl.ui.screens.list.delegates.recentTransactionsAdapterDelegate as createRecentTransactionsAdapterDelegate
import com.yandex.bank.feature.transactions.impl.ui.screens.list.delegates.transactionErrorAdapterDelegate as createTransactionErrorAdapterDelegate
import com.yandex.bank.feature.transactions.impl.ui.screens.list.delegates.transactionGroupAdapterDelegate as createTransactionGroupAdapterDelegate
import com.yandex.bank.feature.transactions.impl.ui.screens.list.delegates.transactionLoaderAdapterDelegate as createTransactionLoaderAdapterDelegate
import com.yandex.bank.feature.transactions.impl.ui.screens.list.delegates.transactionsAdapterDelegate as createTransactionsAdapterDelegate
import com.yandex.bank.feature.transactions.impl.ui.screens.list.viewitem.TransactionViewItem
import com.yandex.bank.feature.transactions.impl.ui.screens.transaction.divkit.DivTransactionScreenParams
import dates.DateParser
import divitems.DivItem
import divtypes.DivTitle
import divtypes.DivTransaction
import features.RemoteConfig
import features.TransactionsViewFeature
import logging.Logger
import mappers.toEntity
import navigation.Screen
import routing.ScreenDescriptor
import screens.ScreenFactory
import viewitems.GroupItem
import viewitems.LoaderItem
import viewitems.PaymentItem
import viewitems.TitleItem
import viewmappers.TransactionsViewMapperImpl

/**
 * Holds only the injected collaborators and no mutable state of its own, so results depend only on
 * the arguments and these dependencies.
 */
internal class TransactionsViewFeatureImpl(
    private val transactionsViewMapper: TransactionsViewMapperImpl,
    private val context: Context,
    private val dateParser: DateParser,
    private val remoteConfig: RemoteConfig,
    private val screenFactory: ScreenFactory
) : TransactionsViewFeature {

    /**
     * Claims only DivItem cells whose div is DivTransaction. The link handler is set in block,
     * outside onBind, so it is not reapplied on every bind.
     */
    override fun divTransactionAdapterDelegate(
        onLinkClick: (Uri) -> Boolean
    ): AdapterDelegate<List<SavingsCell>> =
        ViewBindingAdapterDelegate(
            inflate = { inflater, viewGroup ->
                TransactionDivBinding.create(inflater, viewGroup)
            },
            isForViewType = { item, _, _ -> item is DivItem && item.div is DivTransaction },
            block = {
                binding.divView.setActionHandler(onLinkClick)
                onBind {
                    // Runs on each bind, so a reused view is refilled with the current item's
                    // divData.
                    binding.divView.setData(item.divData)
                }
            },
            layoutInflater = { parent -> LayoutInflater.from(parent.context) }
        )

    /**
     * Same binding and wiring as the transaction delegate, differing only in the DivTitle check,
     * so a DivItem whose div is neither type matches neither delegate.
     */
    override fun divTransactionTitleAdapterDelegate(
        onLinkClick: (Uri) -> Boolean
    ): AdapterDelegate<List<SavingsCell>> =
        ViewBindingAdapterDelegate(
            inflate = { inflater, viewGroup ->
                TransactionDivBinding.create(inflater, viewGroup)
            },
            isForViewType = { item, _, _ -> item is DivItem && item.div is DivTitle },
            block = {
                binding.divView.setActionHandler(onLinkClick)
                onBind {
                    binding.divView.setData(item.divData)
                }
            },
            layoutInflater = { parent -> LayoutInflater.from(parent.context) }
        )

    /**
     * The item callback unwraps the view model to its itemId, so callers deal only in string ids.
     */
    override fun recentTransactionsAdapterDelegate(
        onClick: () -> Unit,
        onItemClick: (String) -> Unit,
    ): AdapterDelegate<List<SavingsCell>> = createRecentTransactionsAdapterDelegate(
        onClick = onClick,
        onItemClick = { transactionViewModel -> onItemClick(transactionViewModel.itemId) }
    )

    override fun paymentsGroupAdapterDelegate(
        onClick: () -> Unit
    ): AdapterDelegate<List<SavingsCell>> = createPaymentsGroupAdapterDelegate(onClick)

    override fun transactionGroupAdapterDelegate(
        onClick: () -> Unit
    ): AdapterDelegate<List<SavingsCell>> = createTransactionGroupAdapterDelegate(onClick)

    /**
     * Padding is fixed to Standalone here. The click callback receives the view model's itemId
     * rather than the view model.
     */
    override fun transactionsAdapterDelegate(
        onClick: (String) -> Unit
    ): AdapterDelegate<List<SavingsCell>> =
        createTransactionsAdapterDelegate(
            horizontalPadding = TransactionsHorizontalPadding.Standalone,
            onClick = { transactionViewModel -> onClick(transactionViewModel.itemId) }
        )

    override fun loaderAdapterDelegate() = createTransactionLoaderAdapterDelegate()

    override fun errorAdapterDelegate(
        onRetryClick: () -> Unit
    ): AdapterDelegate<List<SavingsCell>> = createTransactionErrorAdapterDelegate(onRetryClick)

    /**
     * True only for LoaderItem cells, so the caller can tell the loading row apart from content.
     */
    override fun isLoaderItem(item: SavingsCell) = item is LoaderItem

    /**
     * Hands the caller the view model's item, the TransactionEntity, rather than the view model
     * itself.
     */
    override fun paymentAdapterDelegate(
        onClick: (TransactionEntity) -> Unit
    ): AdapterDelegate<List<SavingsCell>> =
        createPaymentsAdapterDelegate(onClick = { paymentViewModel ->
            onClick(paymentViewModel.item)
        })

    /**
     * True for every DivItem, whichever div it holds, so a DivTitle cell passes both this check
     * and isTitleItem.
     */
    override fun isDivItem(item: SavingsCell) = item is DivItem

    /**
     * Covers plain title cells and div cells holding DivTitle. For example, a DivItem with
     * DivTransaction gives false here but true in isTransactionItem.
     */
    override fun isTitleItem(item: SavingsCell): Boolean =
        item is TitleItem || (item is DivItem && item.div == DivTitle)

    /**
     * Four cell kinds count as transactions: list view items, payments, groups and div cells
     * holding DivTransaction. A DivTitle DivItem gives false.
     */
    override fun isTransactionItem(item: SavingsCell): Boolean =
        item is TransactionViewItem
                || item is PaymentItem
                || item is GroupItem
                || (item is DivItem && item.div == DivTransaction)

    /**
     * remoteConfig.smsServices is read on every call, so each mapping uses the config value
     * current at that moment.
     */
    override fun mapToEntity(transaction: Transaction): TransactionEntity =
        transaction.toEntity(
            context,
            dateParser,
            remoteConfig.smsServices
        )

    /**
     * The agreement id travels inside TransactionsParams. The fragment lambda runs only when the
     * descriptor is used, so no fragment is built here.
     */
    override fun transactionsScreen(agreementId: String): Screen =
        ScreenDescriptor(
            "TransactionsScreen",
            TransactionsParams(agreementId),
            null,
            { screenFactory.createTransactionsFragment() },
            false,
            42
        )

    /**
     * Three cases: flag off gives the regular screen; flag on with an Id argument gives the div
     * screen; flag on with any other argument gives the regular screen and logs an error. The flag
     * is read again in the else branch.
     */
    override fun transactionInfoScreen(transactionArgument: TransactionsFeature.TransactionArgument): Screen =
        if (screenFactory.remoteConfig.isTransactionsDivkitEnabled() &&
            transactionArgument is TransactionsFeature.TransactionArgument.Id
        ) {
            // Only the id is passed on, wrapped in DivTransactionScreenParams.
            ScreenDescriptor(
                "DivTransactionInfoScreen",
                DivTransactionScreenParams(transactionArgument.id),
                null,
                { screenFactory.createDivTransactionInfoFragment() },
                false,
                42
            )
        } else {
            // The divkit screen only accepts an id argument, so other arguments fall back to the regular screen
            if (screenFactory.remoteConfig.isTransactionsDivkitEnabled()) {
                Logger.error("transaction details opened with TransactionArgument.Entity, while transactions_feature_divkit enabled")
            }
            // The whole argument becomes the screen params, so Id and non-Id arguments both reach
            // this screen unchanged.
            ScreenDescriptor(
                "TransactionInfoScreen",
                transactionArgument,
                null,
                { screenFactory.createTransactionInfoFragment() },
                false,
                42
            )
        }

    /**
     * Forwards the class name to screenFactory and returns its fragment without any checks of its
     * own.
     */
    override fun getFragment(className: String): Fragment =
        screenFactory.getFragment(className)

    /**
     * Returns the injected mapper instance, so every call gives the same object.
     */
    override fun viewMapper(): TransactionsViewMapper = transactionsViewMapper
}
