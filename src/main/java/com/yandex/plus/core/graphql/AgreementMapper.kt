/*
 * Builds an Agreement from a response reader by reading four fields in RESPONSE_FIELDS order: a
 * string, two strings turned into enum constants by matching rawValue, and a nested Text object
 * read through TextMapper.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.yandex.plus.core.graphql.MailingAdsAgreementQuery.Agreement
import com.yandex.plus.core.graphql.MailingAdsAgreementQuery.Text
import type.VOLUNTARY_AGREEMENT_TEXT_LOGIC
import type.VOLUNTARY_MAILING_AGREEMENT_STATUS

/**
 * Each field is forced with !!, so a null from the reader throws NullPointerException instead of
 * producing a partial Agreement.
 */
internal object AgreementMapper : Function1<ResponseReader, Agreement> {
    override fun invoke(reader: ResponseReader): Agreement = Agreement(
      reader.readString(Agreement.RESPONSE_FIELDS[0])!!,
      reader.readString(Agreement.RESPONSE_FIELDS[1])!!.let { rawValue ->
        // Unmatched raw values fall back to UNKNOWN__
        VOLUNTARY_MAILING_AGREEMENT_STATUS.values().firstOrNull { it.rawValue == rawValue }
          ?: VOLUNTARY_MAILING_AGREEMENT_STATUS.UNKNOWN__
      },
      reader.readString(Agreement.RESPONSE_FIELDS[2])!!.let { rawValue ->
        VOLUNTARY_AGREEMENT_TEXT_LOGIC.values().firstOrNull { it.rawValue == rawValue }
          ?: VOLUNTARY_AGREEMENT_TEXT_LOGIC.UNKNOWN__
      },
      reader.readObject<Text>(Agreement.RESPONSE_FIELDS[3], TextMapper)!!
    )
}
