/*
 * Builds the partner account-link screens for an offer. It asks the repository for partner links
 * keyed by the names of the offer's option offers. It then keeps only the partners that are not
 * yet linked and copies each one's screen, link-button and skip-button fields into a
 * PlusPayPartnerLinkScreen. The result keeps the repository's order. If every partner is already
 * linked, the list is empty.
 */
package com.yandex.plus.pay.internal.feature.accountlink

import androidx.camera.core.d_2

import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.model.PlusPayPartnerLinkScreen

import pu0.LinkPartnerAccountInteractor

import sm0.PartnerAccountRepository

internal class LinkPartnerAccountInteractorImpl(
    private val partnerAccountRepository: PartnerAccountRepository,
    private val screenMapper: d_2,
) : LinkPartnerAccountInteractor {

    override suspend fun getLinkScreens(offer: PlusPayCompositeOffers.Offer): List<PlusPayPartnerLinkScreen> {
        // Names are passed in optionOffers order, and any duplicates are passed unchanged. An
        // offer with no option offers sends an empty list.
        return partnerAccountRepository.getPartnerLinks(offer.optionOffers.map { it.name })
            .filter { !it.isLinked }
            .map {
                // Each field is copied one to one, with no defaults or conversion. For example, a
                // partner's linkButtonParams.iconUrl becomes linkAccountsButtonParams.iconUrl as
                // is.
                PlusPayPartnerLinkScreen(
                    name = it.name,
                    screenParams = PlusPayPartnerLinkScreen.ScreenParams(
                        title = it.screenParams.title,
                        subtitle = it.screenParams.subtitle,
                    ),
                    linkAccountsButtonParams = PlusPayPartnerLinkScreen.LinkAccountsButtonParams(
                        title = it.linkButtonParams.title,
                        subtitle = it.linkButtonParams.subtitle,
                        iconUrl = it.linkButtonParams.iconUrl,
                        backgroundColor = it.linkButtonParams.backgroundColor
                    ),
                    skipButtonParams = PlusPayPartnerLinkScreen.SkipButtonParams(
                        textColor = it.skipButtonParams.textColor
                    )
                )
            }
    }
}
