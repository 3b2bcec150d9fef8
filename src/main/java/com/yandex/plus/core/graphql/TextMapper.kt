/*
 * Builds a Text from two required strings and a required list whose items are each read through
 * TextPartsMapper, which in turn calls PartMapper.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.yandex.plus.core.graphql.MailingAdsAgreementQuery.Text

internal object TextMapper : Function1<ResponseReader, Text> {
    override fun invoke(reader: ResponseReader): Text = Text(
      reader.readString(Text.RESPONSE_FIELDS[0])!!,
      reader.readString(Text.RESPONSE_FIELDS[1])!!,
      reader.readList<com.yandex.plus.core.graphql.MailingAdsAgreementQuery.Part>(
        Text.RESPONSE_FIELDS[2],
        TextPartsMapper
      )!!
    )
}
