/*
 * Declares what other modules get from the transactions feature: accessors for the list
 * interactor, history, screen and analytics, plus a factory that builds transaction details from
 * params.
 */
package com.yandex.bank.feature.transactions.api

import com.yandex.bank.core.navigation.ScreenParams
import kotlinx.parcelize.Parcelize
import transactiondetails.TransactionDetails
import transactiondetails.TransactionDetailsParams
import transactionsapi.GetDivTransactionsInteractor
import transactionsapi.TransactionsAnalytics
import transactionsapi.TransactionsHistory
import transactionsapi.TransactionsScreen

interface TransactionsFeature {
    val transactionsListApi: GetDivTransactionsInteractor
    val transactionsHistory: TransactionsHistory
    val transactionsScreen: TransactionsScreen
    val transactionsAnalytics: TransactionsAnalytics

    fun createTransactionDetails(params: TransactionDetailsParams): TransactionDetails

    /**
     * Parcelize generates the Parcelable code, so this id-only argument can be passed as screen
     * params.
     */
    @Parcelize
    data class TransactionArgument(
        val id: String
    ) : ScreenParams
}
