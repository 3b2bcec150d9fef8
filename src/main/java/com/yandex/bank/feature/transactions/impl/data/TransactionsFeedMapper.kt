/*
 * Turns a filters response into a FiltersResult by parsing its header and filters div data with a
 * new BankDivParser. It returns null unless both parses succeed.
 */
package com.yandex.bank.feature.transactions.impl.data

import com.yandex.bank.feature.divkit.api.domain.BankDivParser
import com.yandex.bank.feature.transactions.impl.data.network.dto.feed.TransactionsFeedFiltersResponse
import filters.FiltersResult

suspend fun TransactionsFeedFiltersResponse.toEntity(): FiltersResult? {
    val parser = BankDivParser()
    val header = parser.parse(headerDivData).getOrNull()
    val filters = parser.parse(filtersDivData).getOrNull()

    return if (header != null && filters != null) {
        FiltersResult(header, filters)
    } else {
        null
    }
}
