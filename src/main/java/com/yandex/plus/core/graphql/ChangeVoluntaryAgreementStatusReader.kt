/*
 * Parses the result of ChangeMailingAdsAgreementStatusMutation into a required string and a status
 * string mapped onto the CHANGE_VOLUNTARY_AGREEMENT_STATUS enum.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import type.CHANGE_VOLUNTARY_AGREEMENT_STATUS

internal object ChangeVoluntaryAgreementStatusReader :
    Function1<ResponseReader, ChangeMailingAdsAgreementStatusMutation.ChangeVoluntaryAgreementStatus> {

    override fun invoke(responseReader: ResponseReader): ChangeMailingAdsAgreementStatusMutation.ChangeVoluntaryAgreementStatus {
        return ChangeMailingAdsAgreementStatusMutation.ChangeVoluntaryAgreementStatus(
            responseReader.readString(ChangeMailingAdsAgreementStatusMutation.ChangeVoluntaryAgreementStatus.RESPONSE_FIELDS[0])!!,
            responseReader.readString(ChangeMailingAdsAgreementStatusMutation.ChangeVoluntaryAgreementStatus.RESPONSE_FIELDS[1])!!.let { rawValue ->
                // Raw values without a matching constant map to UNKNOWN__
                CHANGE_VOLUNTARY_AGREEMENT_STATUS.values().firstOrNull { it.rawValue == rawValue }
                    ?: CHANGE_VOLUNTARY_AGREEMENT_STATUS.UNKNOWN__
            }
        )
    }
}
