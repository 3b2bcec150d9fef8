package tarifficator

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails

/** The tarifficator backend of the pay SDK. */
public interface PlusPayTarifficatorService {
    public suspend fun getOfferDetails(offer: PlusPayCompositeOffers.Offer, trace: PaymentTrace): PlusPayCompositeOfferDetails
}
