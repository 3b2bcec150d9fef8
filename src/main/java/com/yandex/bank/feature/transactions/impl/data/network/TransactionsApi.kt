/*
 * Declares the Retrofit endpoints for transactions. Each one is a POST with a JSON body and
 * returns the server's data-with-status wrapper inside a Result.
 */
package com.yandex.bank.feature.transactions.impl.data.network

import com.yandex.bank.core.utils.dto.OldDataWithStatusResponse
import com.yandex.bank.feature.transactions.impl.data.network.dto.TransactionDetailsRequest
import com.yandex.bank.feature.transactions.impl.data.network.dto.TransactionDetailsResponse
import com.yandex.bank.feature.transactions.impl.data.network.dto.TransactionsInfoRequestV2
import com.yandex.bank.feature.transactions.impl.data.network.dto.TransactionsInfoResponse
import com.yandex.bank.feature.transactions.impl.data.network.dto.TransactionsListRequestV2
import com.yandex.bank.feature.transactions.impl.data.network.dto.TransactionsListResponse
import retrofit2.http.Body
import retrofit2.http.POST

/** The bank server's transactions: a transaction's details, the list, and the summary. */
interface TransactionsApi {

    /**
     * Details are requested for a single transaction id and come back as div data.
     */
    @POST("v1/transactions/get_details")
    suspend fun getTransactionDetails(
        @Body request: TransactionDetailsRequest
    ): Result<OldDataWithStatusResponse<TransactionDetailsResponse>>

    /**
     * Fetches one page of the list: the request's cursor selects the page, and the response's
     * cursor leads to the next one.
     */
    @POST("v2/transactions/get_list")
    suspend fun getTransactionsList(
        @Body request: TransactionsListRequestV2
    ): Result<OldDataWithStatusResponse<TransactionsListResponse>>

    /**
     * Fetches the summary, which covers a number of months and can be narrowed to given groups and
     * transformer types.
     */
    @POST("v2/transactions/get_info")
    suspend fun getTransactionsInfoV2(
        @Body request: TransactionsInfoRequestV2
    ): Result<OldDataWithStatusResponse<TransactionsInfoResponse>>
}
