package analytics

import com.yandex.plus.pay.api.analytics.PlusPayAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayOffers

/** The pay SDK's own analytics: the offers a place was given. */
internal fun interface InternalAnalytics {
    fun trackOffers(offers: PlusPayOffers, analyticsParams: PlusPayAnalyticsParams)
}
