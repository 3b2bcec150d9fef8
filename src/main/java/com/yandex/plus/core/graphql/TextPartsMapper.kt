/*
 * Adapts PartMapper to list items: for each element, readObject on the item reader runs
 * PartMapper, and the resulting Part is returned.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.yandex.plus.core.graphql.MailingAdsAgreementQuery.Part

internal object TextPartsMapper : Function1<ResponseReader.ListItemReader, Part> {
    override fun invoke(reader: ResponseReader.ListItemReader): Part {
      val __reader = reader.readObject(PartMapper)

      return __reader
    }
}
