package partners

import com.yandex.plus.pay.internal.network.ExternalMediaBillingApi

/** Links the user's partner accounts. */
interface PlusPayLinkPartnerAccountsService

/** The partner-linking service over the media billing backend. */
internal class LinkPartnerAccountsServiceImpl(private val api: ExternalMediaBillingApi) : PlusPayLinkPartnerAccountsService
