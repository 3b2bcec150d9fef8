package transactionsdata

import com.yandex.bank.feature.transactions.api.entities.TransactionsLoadType

/** Joins a newly loaded page to the list: the next page goes after it, any other load replaces it. */
object TransactionsDataMerger {
    fun merge(loadType: TransactionsLoadType, oldData: TransactionsData, newData: TransactionsData): TransactionsData =
        if (loadType == TransactionsLoadType.NEXT_PAGE) TransactionsData(oldData.items + newData.items, newData.cursor) else newData
}
