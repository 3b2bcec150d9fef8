/*
 * Builds one PlusStateQuery.LoyaltyInfo, an amount with its currency, from a response object;
 * LoyaltyInfoListItemReader calls it for each list item.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import type.CURRENCY

internal object PlusStateLoyaltyInfoReader : Function1<ResponseReader, PlusStateQuery.LoyaltyInfo> {
  /**
   * The amount is read as a Double and the currency as a raw string that CURRENCY.safeValueOf
   * converts; a null field throws via !!.
   */
  override fun invoke(reader: ResponseReader): PlusStateQuery.LoyaltyInfo = {
    val __typename = reader.readString(PlusStateQuery.LoyaltyInfo.fields[0])!!
    val amount = reader.readDouble(PlusStateQuery.LoyaltyInfo.fields[1])!!
    val currencyRawValue = reader.readString(PlusStateQuery.LoyaltyInfo.fields[2])!!
    val currency : CURRENCY = CURRENCY.Companion.safeValueOf(currencyRawValue)
    PlusStateQuery.LoyaltyInfo(
      __typename = __typename,
      amount = amount,
      currency = currency
    )
  }()
}
