package upsale

import com.yandex.plus.core.data.upsale.Upsale
import purchase.PurchasedSubscription

/** The plus backend's upsales. */
interface UpsaleRepository {
    /** The upsale offered for [targetingId] after [purchasedSubscription], none if there is none. */
    suspend fun getUpsale(targetingId: String, purchasedSubscription: PurchasedSubscription?): Upsale?
}
