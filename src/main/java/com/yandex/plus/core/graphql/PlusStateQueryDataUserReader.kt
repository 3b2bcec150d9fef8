/*
 * Builds the PlusStateQuery user from a type name, a loyalty-info list read item by item through
 * LoyaltyInfoListItemReader, and a subscription status taken from its raw string.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import type.PLUS_SUBSCRIPTION_STATUS

internal object PlusStateQueryDataUserReader : Function1<ResponseReader, PlusStateQuery.User> {
  /**
   * A missing list throws at !! and a null element throws in map { it!! }, while an empty list
   * stays empty.
   */
  override fun invoke(reader: ResponseReader): PlusStateQuery.User = {
    val __typename = reader.readString(PlusStateQuery.User.fields[0])!!
    val loyaltyInfo =
        reader.readList<PlusStateQuery.LoyaltyInfo>(PlusStateQuery.User.fields[1]) { reader -> LoyaltyInfoListItemReader.invoke(reader) }!!.map { it!! }
    val statusRawValue = reader.readString(PlusStateQuery.User.fields[2])!!
    // Unknown raw values fall back to UNKNOWN__
    val status : PLUS_SUBSCRIPTION_STATUS = PLUS_SUBSCRIPTION_STATUS.values()
        .find { it.rawValue == statusRawValue } ?: PLUS_SUBSCRIPTION_STATUS.UNKNOWN__
    PlusStateQuery.User(
      __typename = __typename,
      loyaltyInfo = loyaltyInfo,
      status = status
    )
  }()
}
