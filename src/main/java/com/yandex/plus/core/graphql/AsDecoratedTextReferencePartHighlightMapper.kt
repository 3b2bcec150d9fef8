/*
 * Reads the highlight variant of a text part as four required strings, taken from RESPONSE_FIELDS
 * indices zero to three and passed by position to the constructor.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.yandex.plus.core.graphql.MailingAdsAgreementQuery.AsDecoratedTextReferencePartHighlight

internal object AsDecoratedTextReferencePartHighlightMapper :
    Function1<ResponseReader, AsDecoratedTextReferencePartHighlight> {
    /**
     * The argument order must match the constructor's parameter order, and any null string throws
     * through !!.
     */
    override fun invoke(reader: ResponseReader): AsDecoratedTextReferencePartHighlight =
        AsDecoratedTextReferencePartHighlight(
      reader.readString(AsDecoratedTextReferencePartHighlight.RESPONSE_FIELDS[0])!!,
      reader.readString(AsDecoratedTextReferencePartHighlight.RESPONSE_FIELDS[1])!!,
      reader.readString(AsDecoratedTextReferencePartHighlight.RESPONSE_FIELDS[2])!!,
      reader.readString(AsDecoratedTextReferencePartHighlight.RESPONSE_FIELDS[3])!!
    )
}
