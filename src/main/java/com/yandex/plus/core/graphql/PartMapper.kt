/*
 * Reads a Part as a required string plus an optional highlight fragment; the fragment result is
 * not forced, so a null from readFragment leaves that field null.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.yandex.plus.core.graphql.MailingAdsAgreementQuery.AsDecoratedTextReferencePartHighlight
import com.yandex.plus.core.graphql.MailingAdsAgreementQuery.Part

internal object PartMapper : Function1<ResponseReader, Part> {
    override fun invoke(reader: ResponseReader): Part = Part(
      reader.readString(Part.RESPONSE_FIELDS[0])!!,
      reader.readFragment<AsDecoratedTextReferencePartHighlight>(
        Part.RESPONSE_FIELDS[1],
        AsDecoratedTextReferencePartHighlightMapper
      )
    )
}
