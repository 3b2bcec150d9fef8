/*
 * Wraps TransactionsApi feed calls and turns their responses into Result-typed domain values. The
 * filters call maps the payload with toEntity from the mapper and turns a null entity into a
 * failure. The list call converts the response's divkit data with toTransactionsList. Both calls
 * run inside executeSafely.
 */
package com.yandex.bank.feature.transactions.impl.data

import com.yandex.bank.core.utils.dto.mapEntity
import com.yandex.bank.core.utils.ext.executeSafely
import com.yandex.bank.feature.transactions.impl.data.network.TransactionsApi
import com.yandex.bank.feature.transactions.impl.data.network.dto.feed.TransactionsFeedFiltersRequest
import com.yandex.bank.feature.transactions.impl.data.network.dto.feed.TransactionsFeedListRequest
import com.yandex.bank.feature.transactions.impl.data.network.dto.toTransactionsList
import entities.TransactionsData
import entities.TransactionsFeedFilter
import filters.FiltersResult

class TransactionsFeedRepository internal constructor(
    private val api: TransactionsApi
) {

    /**
     * A null filter calls the endpoint with no arguments; otherwise the filter's type and status
     * go into a request. API failures and unparsable div data both end as Result.failure.
     */
    suspend fun getTransactionsFeedFilters(filter: TransactionsFeedFilter?): Result<FiltersResult> {
        return executeSafely {
            val response = if (filter == null) {
                api.getTransactionsFeedFilters()
            } else {
                api.getTransactionsFeedFilters(TransactionsFeedFiltersRequest(type = filter.type, status = filter.status))
            }
            // The first fold gives a nullable FiltersResult and passes API failures through
            // unchanged.
            response
                .fold(
                    onSuccess = { data -> data.mapEntity { it.toEntity() } },
                    onFailure = { Result.failure(it) }
                )
                .fold(
                    // A response whose div data could not be parsed is treated as an error
                    onSuccess = { entity ->
                        entity?.let { Result.success(it) }
                            ?: Result.failure(IllegalArgumentException("Invalid transactions feed filters response"))
                    },
                    onFailure = { Result.failure(it) }
                )
        }
    }

    /**
     * The cursor and both limits go into the request as given; a null filter leaves type and
     * status null.
     */
    suspend fun getTransactionsFeedList(
        filter: TransactionsFeedFilter?,
        cursor: String?,
        regularLimit: Int,
        pendingLimit: Int
    ): Result<TransactionsData> {
        return executeSafely {
            api.getTransactionsFeedList(
                TransactionsFeedListRequest(
                    regularLimit = regularLimit,
                    type = filter?.type,
                    status = filter?.status,
                    pendingLimit = pendingLimit,
                    cursor = cursor
                )
            ).fold(
                onSuccess = { data -> data.mapEntity { it.divkitData.toTransactionsList() } },
                onFailure = { Result.failure(it) }
            )
        }
    }
}
