package com.yandex.plus.pay.ui.internal.feature.upsale

import legals.LegalText

/** What the upsale screen shows: the upsale's texts, its benefits, heading image and the offer's legal text. */
internal data class TarifficatorUpsaleScreenState(
    val title: String,
    val subtitle: String,
    val offerText: String,
    val additionalOfferText: String,
    val rejectButtonText: String,
    val acceptButtonText: String,
    val benefits: List<String>,
    val headingImageUrl: String?,
    val legalText: LegalText?,
)

/** A line of the upsale screen's list of benefits. */
internal data class UpsaleBenefit(val text: String)
