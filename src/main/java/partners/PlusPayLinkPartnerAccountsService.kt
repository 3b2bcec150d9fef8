package partners

import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.model.PlusPayPartnerLinkScreen
import com.yandex.plus.pay.internal.network.ExternalMediaBillingApi

/** Links the user's partner accounts. */
interface PlusPayLinkPartnerAccountsService {
    /** The screens that offer to link the partner accounts of [offer]'s options. */
    suspend fun getLinkScreens(offer: PlusPayCompositeOffers.Offer): List<PlusPayPartnerLinkScreen>
}

/**
 * The partner-linking service over the media billing backend. The backend has no partner-link query (the pay SDK's
 * GraphQL partner repository is not built), so no partner account is offered and the pay UI's partner step is passed over.
 */
internal class LinkPartnerAccountsServiceImpl(private val api: ExternalMediaBillingApi) : PlusPayLinkPartnerAccountsService {
    override suspend fun getLinkScreens(offer: PlusPayCompositeOffers.Offer): List<PlusPayPartnerLinkScreen> = emptyList()
}
