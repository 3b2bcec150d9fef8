package upsale

import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.api.model.PlusPayCompositeUpsale

/** The pay SDK's upsale offers after a purchase. */
interface PlusPayUpsaleService {
    /** The offer suggested over [offer], none if there is none. */
    suspend fun fetchUpsale(offer: PlusPayCompositeOffers.Offer): PlusPayCompositeUpsale?
}
