package offersapi

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.analytics.PlusPayAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayOffers

/** The offers of a product target that can be bought on this device. */
internal interface OffersInteractor {
    suspend fun getOffers(
        target: String,
        analyticsParams: PlusPayAnalyticsParams,
        filterProductIds: List<String>,
        forceUpdate: Boolean,
        trace: PaymentTrace,
    ): PlusPayOffers
}
