/*
 * Builds BalanceQuery.User from a string field and a list of loyalty entries, each parsed by
 * LoyaltyInfoListReader.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object BalanceUserReader : Function1<ResponseReader, BalanceQuery.User> {

    override fun invoke(responseReader: ResponseReader): BalanceQuery.User {
        // A null list or any null element throws through !!, so an empty list is the only way to
        // have no entries.
        return BalanceQuery.User(
            responseReader.readString(BalanceQuery.User.RESPONSE_FIELDS[0])!!,
            responseReader.readList(BalanceQuery.User.RESPONSE_FIELDS[1], LoyaltyInfoListReader)!!.map { it!! }
        )
    }
}
