package offersapi

import com.yandex.plus.pay.api.model.PlusPayOffers

/** The offers of a product target, kept for a while; [resetCache] forgets them. */
internal interface OffersRepository {
    suspend fun resetCache()

    suspend fun getOffers(productTarget: String, filterProductIds: List<String>, ignoreCache: Boolean, isRefresh: Boolean): PlusPayOffers
}
