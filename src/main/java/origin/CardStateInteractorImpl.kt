package origin

import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayOffers.PlusPayOffer.PurchaseOption

/** The origin a payment is submitted with: the place it was started from, else the offers' product target. */
internal class CardStateInteractorImpl {
    fun getOrigin(params: PlusPayPaymentAnalyticsParams, purchaseOption: PurchaseOption): String =
        params.clientPlace?.takeIf { it.isNotBlank() } ?: purchaseOption.meta.productTarget
}
