package partners

import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.model.PlusPayPartnerLinkScreen
import repository.PartnerAccountRepository

/** Links the user's partner accounts. */
interface PlusPayLinkPartnerAccountsService {
    /** The screens that offer to link the partner accounts of [offer]'s options. */
    suspend fun getLinkScreens(offer: PlusPayCompositeOffers.Offer): List<PlusPayPartnerLinkScreen>
}

/**
 * The partner-linking service over the plus backend's partner link screens (its GraphQL partnerLinkScreens query): the
 * screens of [offer]'s options whose partner account the user has not linked yet.
 */
internal class LinkPartnerAccountsServiceImpl(private val repository: PartnerAccountRepository) : PlusPayLinkPartnerAccountsService {
    override suspend fun getLinkScreens(offer: PlusPayCompositeOffers.Offer): List<PlusPayPartnerLinkScreen> =
        repository.getLinkScreens(offer.optionOffers.map { it.name })
            .filterNot { it.isLinked }
            .map {
                PlusPayPartnerLinkScreen(
                    partnerRedirectUrl = it.partnerUrl,
                    screenParams = PlusPayPartnerLinkScreen.ScreenParams(it.text.title, it.text.subtitle),
                    linkAccountsButtonParams = PlusPayPartnerLinkScreen.LinkAccountsButtonParams(
                        it.button.text, it.button.textColor, it.button.color, it.button.icon,
                    ),
                    skipButtonParams = PlusPayPartnerLinkScreen.SkipButtonParams(it.skip.text),
                )
            }
}
