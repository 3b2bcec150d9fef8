/*
 * Maps network DTOs into domain results. toEntity copies title and subtitle and hands divData to
 * toDivList. toDivList builds one BankDivParser from commonDivData and runs each transaction
 * through toDivTransactionItem. Items whose div fails to parse are dropped, and the cursor passes
 * through unchanged.
 */
package com.yandex.bank.feature.transactions.impl.data.network.dto

import com.yandex.bank.feature.divkit.api.domain.BankDivParser
import com.yandex.bank.feature.transactions.impl.data.DivPendingTransactionsResult
import com.yandex.bank.feature.transactions.impl.data.DivTransactionIdMissing
import com.yandex.bank.feature.transactions.impl.data.DivTransactionIdPresent
import transactionsinfo.TransactionsInfo

internal suspend fun TransactionsInfoResponse.toEntity(): TransactionsInfo {
    return TransactionsInfo(
        title = title,
        subtitle = subtitle,
        pendingCheckResult = divData.toDivList()
    )
}

internal suspend fun SavingsAccountTransactionsDivDto.toDivList(): DivPendingTransactionsResult {
    // A single parser serves the whole page, so every item is parsed with the same commonDivData.
    val parser = BankDivParser(commonDivData)
    return DivPendingTransactionsResult(
        items = transactions.mapNotNull { it.toDivTransactionItem(parser) },
        cursor = cursor
    )
}

internal suspend fun TransactionDivItemDto.toDivTransactionItem(
    parser: BankDivParser
): DivTransactionItem<Any>? {
    // A div that fails to parse is skipped
    return parser.parse(divData).getOrNull()?.let { parsedDiv ->
        DivTransactionItem(
            transactionId = when {
                // Only whether the id is present is recorded; its value is not carried into the
                // item.
                transactionId == null -> DivTransactionIdMissing
                else -> DivTransactionIdPresent
            },
            value = parsedDiv
        )
    }
}
