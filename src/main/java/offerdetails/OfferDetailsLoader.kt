package offerdetails

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.common.OfferDetailsInteractor

/** Loads an offer's details for the SILENT flow; a forced refresh also asks the backend whether it may pay the offer silently. */
internal class OfferDetailsLoader(private val interactor: OfferDetailsInteractor) {
    suspend fun load(product: PlusPayCompositeOffers.Offer, forceRefresh: Boolean, debugInfo: PaymentTrace): PlusPayCompositeOfferDetails? =
        interactor.getCompositeOfferDetails(product, forceRefresh, debugInfo)
}
