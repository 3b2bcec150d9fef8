/*
 * Reads each element of the loyalty list in BalanceUserReader as a nested object, parsed by
 * LoyaltyInfoReader.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object LoyaltyInfoListReader : Function1<ResponseReader.ListItemReader, BalanceQuery.LoyaltyInfo> {

    override fun invoke(listItemReader: ResponseReader.ListItemReader): BalanceQuery.LoyaltyInfo {
        return listItemReader.readObject(LoyaltyInfoReader)
    }
}
