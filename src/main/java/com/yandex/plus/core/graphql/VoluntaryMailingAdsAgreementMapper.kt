/*
 * Reads the agreement query result as a required string and an Agreement through AgreementMapper,
 * which then descends into TextMapper, TextPartsMapper and PartMapper.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.yandex.plus.core.graphql.MailingAdsAgreementQuery.Agreement
import com.yandex.plus.core.graphql.MailingAdsAgreementQuery.VoluntaryMailingAdsAgreement

internal object VoluntaryMailingAdsAgreementMapper : Function1<ResponseReader, VoluntaryMailingAdsAgreement> {
    /**
     * The Agreement is read without !!, so a missing object yields null rather than throwing.
     */
    override fun invoke(reader: ResponseReader): VoluntaryMailingAdsAgreement = VoluntaryMailingAdsAgreement(
      reader.readString(VoluntaryMailingAdsAgreement.RESPONSE_FIELDS[0])!!,
      reader.readObject<Agreement>(VoluntaryMailingAdsAgreement.RESPONSE_FIELDS[1], AgreementMapper)
    )
}
