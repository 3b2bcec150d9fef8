/*
 * Fetches pending transactions for an optional agreement from the transactions API and turns each
 * response into a domain result. Both requests send a null cursor, so they always ask for the
 * first page. The plain list is mapped item by item with the context, date parser and remote
 * config; the div variant goes through mapDivTransactions.
 */
package com.yandex.bank.feature.transactions.impl.data

import android.annotation.SuppressLint
import android.content.Context
import com.yandex.bank.core.utils.ext.safeRequest
import com.yandex.bank.feature.transactions.impl.data.network.TransactionsApi
import com.yandex.bank.feature.transactions.impl.data.network.dto.TransactionsListRequest
import js.RemoteConfig2
import ns.PendingPaymentsRepository
import ns.TransactionEntityMapper
import tj.DateParser

@SuppressLint("LongLogTag")
internal class PendingPaymentsRepositoryImpl(
    private val context: Context,
    private val api: TransactionsApi,
    private val dateParser: DateParser,
    private val remoteConfig: RemoteConfig2
) : PendingPaymentsRepository {

    /**
     * Items the mapper returns null for are dropped, so fewer than count may come back, and the
     * config is read again for every item.
     */
    override suspend fun request(agreementId: String?, count: Int): Result<PendingTransactions> {
        return safeRequest {
            api.getPendingTransactions(
                TransactionsListRequest(
                    limit = count,
                    cursor = null,
                    agreementId = agreementId
                )
            )
        }.map { result ->
            val transactions = result.transactions.mapNotNull { item ->
                TransactionEntityMapper.map(
                    item,
                    context,
                    dateParser,
                    remoteConfig.getConfig()
                )
            }
            PendingTransactions(
                transactions = transactions,
                title = result.title,
                cursor = result.cursor
            )
        }
    }

    override suspend fun getDivPendingTransactions(
        agreementId: String?,
        limit: Int
    ): Result<DivPendingTransactionsResult> {
        // Same request as above, sent to the div endpoint; a failed Result skips the mapping.
        return safeRequest {
            api.getDivkitPendingTransactions(
                TransactionsListRequest(
                    limit = limit,
                    cursor = null,
                    agreementId = agreementId
                )
            )
        }.map { result ->
            result.mapDivTransactions()
        }
    }
}
