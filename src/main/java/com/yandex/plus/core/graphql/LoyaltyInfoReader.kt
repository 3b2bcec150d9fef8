/*
 * Builds BalanceQuery.LoyaltyInfo from a required string, a required double and a currency string,
 * read in RESPONSE_FIELDS order.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import type.CURRENCY

internal object LoyaltyInfoReader : Function1<ResponseReader, BalanceQuery.LoyaltyInfo> {

    override fun invoke(responseReader: ResponseReader): BalanceQuery.LoyaltyInfo {
        return BalanceQuery.LoyaltyInfo(
            responseReader.readString(BalanceQuery.LoyaltyInfo.RESPONSE_FIELDS[0])!!,
            responseReader.readDouble(BalanceQuery.LoyaltyInfo.RESPONSE_FIELDS[1])!!,
            responseReader.readString(BalanceQuery.LoyaltyInfo.RESPONSE_FIELDS[2])!!.let { CURRENCY.safeValueOf(it) }
        )
    }
}
