package com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain

import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.model.PlusPayPartnerLinkScreen
import com.yandex.plus.pay.internal.model.PlusPayWebCollectContactsResult
import com.yandex.plus.pay.internal.model.PlusPayWebFamilyInviteResult

/** The family-invite step after a payment: its page is asked for in [prepare] and read in [getInvite], none if not offered. */
internal interface FamilyInviteInteractor {
    fun prepare()
    suspend fun getInvite(): PlusPayWebFamilyInviteResult.Success?
    fun release()
}

/** The contacts step after a payment: its page is asked for in [prepare] and read in [getCollectContacts], none if not offered. */
internal interface CollectContactsInteractor {
    fun prepare()
    suspend fun getCollectContacts(): PlusPayWebCollectContactsResult?
    fun release()
}

/** The partner-account step after a payment: the offer's link screens, asked for in [prepare]. */
internal interface LinkPartnerAccountInteractor {
    fun prepare(offer: PlusPayCompositeOffers.Offer)
    suspend fun getLinkScreens(): List<PlusPayPartnerLinkScreen>
    fun release()
}
