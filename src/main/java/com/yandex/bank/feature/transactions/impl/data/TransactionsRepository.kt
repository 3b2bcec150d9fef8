/*
 * Fetches transaction details, pages of the transaction list and transaction summary info from
 * TransactionsApi, and turns each response into a Result. Every method runs its API call inside
 * the imported executeRequest helper, then folds the outcome. A failure is passed on unchanged; a
 * success is unpacked with toResult and converted to an entity. Detail responses carry div markup,
 * which a new BankDivParser parses before the result is wrapped.
 */
package com.yandex.bank.feature.transactions.impl.data

import android.content.Context
import com.yandex.bank.core.utils.dto.toResult
import com.yandex.bank.core.utils.ext.executeRequest as runRequest
import com.yandex.bank.feature.divkit.api.domain.BankDivParser
import com.yandex.bank.feature.transactions.impl.data.network.TransactionsApi
import com.yandex.bank.feature.transactions.impl.data.network.dto.TransactionDetailsRequest
import com.yandex.bank.feature.transactions.impl.data.network.dto.TransactionsInfoRequestV2
import com.yandex.bank.feature.transactions.impl.data.network.dto.TransactionsListRequestV2
import com.yandex.bank.feature.transactions.impl.data.network.dto.toEntity
import dateparsing.DateParser
import remoteconfig.RemoteConfig2
import transactionsdata.TransactionDivInfo
import transactionsdata.TransactionsData
import transactionsinfo.TransactionsInfo

class TransactionsRepository(
    context: Context,
    private val transactionsApi: TransactionsApi,
    dateParser: DateParser,
    private val remoteConfig: RemoteConfig2,
) {

    /**
     * The chain can fail in two places, the request and the div parsing; either failure
     * short-circuits, and only a parsed result reaches the map into TransactionDivInfo.
     */
    suspend fun getDivTransactionInfo(
        transactionId: String,
    ): Result<TransactionDivInfo> = runRequest {
        // The API's own Result is folded here, so a failure passes through and a successful
        // response yields only its divkitData for the parser.
        transactionsApi.getTransactionDetails(TransactionDetailsRequest(transactionId)).fold(
            onSuccess = { response -> response.toResult { it.divkitData } },
            onFailure = { Result.failure(it) },
        )
    }.fold(
        onSuccess = { divkitData -> BankDivParser().parse(divkitData) },
        onFailure = { Result.failure(it) },
    ).map(::TransactionDivInfo)

    /**
     * Requests one page of the list for the agreement; the cursor and pendingLimit are passed on
     * as given, including null.
     */
    suspend fun getDivTransactions(
        agreementId: String,
        limit: Int,
        pendingLimit: Int?,
        cursor: String?,
    ): Result<TransactionsData> = runRequest {
        transactionsApi.getTransactionsList(
            TransactionsListRequestV2(
                agreementId = agreementId,
                cursor = cursor,
                limit = limit,
                pendingLimit = pendingLimit,
            )
        )
    }.fold(
        onSuccess = { response -> response.toResult { it.divkitData.toEntity() } },
        onFailure = { Result.failure(it) },
    )

    /**
     * Builds the same request and mapping as getDivTransactions, but takes limit first and
     * agreementId third, so positional callers must not swap the two.
     */
    suspend fun getTransactions(
        limit: Int,
        cursor: String?,
        agreementId: String,
        pendingLimit: Int?,
    ): Result<TransactionsData> = runRequest {
        transactionsApi.getTransactionsList(
            TransactionsListRequestV2(
                agreementId = agreementId,
                cursor = cursor,
                limit = limit,
                pendingLimit = pendingLimit,
            )
        )
    }.fold(
        onSuccess = { response -> response.toResult { it.divkitData.toEntity() } },
        onFailure = { Result.failure(it) },
    )

    suspend fun getTransactionsInfo(
        limit: Int,
        agreementId: String,
    ): Result<TransactionsInfo> = runRequest {
        // The limit argument is sent as monthsLimit, and groups and transformerTypes are always
        // sent as null.
        transactionsApi.getTransactionsInfoV2(
            TransactionsInfoRequestV2(
                agreementId = agreementId,
                monthsLimit = limit,
                groups = null,
                transformerTypes = null,
            )
        )
    }.fold(
        onSuccess = { response -> response.toResult { it.toEntity() } },
        onFailure = { Result.failure(it) },
    )
}
