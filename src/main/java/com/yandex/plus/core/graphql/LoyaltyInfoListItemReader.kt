/*
 * Reads one entry of the user's loyalty-info list by passing the item's object to
 * PlusStateLoyaltyInfoReader.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object LoyaltyInfoListItemReader : Function1<ResponseReader.ListItemReader,
	PlusStateQuery.LoyaltyInfo> {
  /**
   * The cast to the non-null type throws if the item is null.
   */
  override fun invoke(reader: ResponseReader.ListItemReader):
	  PlusStateQuery.LoyaltyInfo = reader.readObject { reader ->
    PlusStateLoyaltyInfoReader.invoke(reader) } as PlusStateQuery.LoyaltyInfo
}
