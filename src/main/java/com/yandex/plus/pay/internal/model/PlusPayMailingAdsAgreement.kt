package com.yandex.plus.pay.internal.model

import android.os.Parcelable
import com.yandex.plus.pay.api.model.PlusPayLegalInfo
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/** The user's consent to advertising mail, as the checkout offers it: its text and whether it is ticked. */
@Serializable
@Parcelize
public data class PlusPayMailingAdsAgreement(
    val agreementText: PlusPayLegalInfo,
    val isAgreementsChecked: Boolean,
    val defaultAgreementStatus: Boolean?,
    val textLogic: String?,
) : Parcelable
