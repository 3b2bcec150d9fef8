package bindinganalytics

import com.yandex.plus.pay.api.model.PlusPayCompositeOffers

/** Analytics of the card choice opened for an offer. */
internal interface TarifficatorCardBindingAnalytics {
    fun onSelectionStarted(offer: PlusPayCompositeOffers.Offer)
    fun onSelectionFinished(offer: PlusPayCompositeOffers.Offer)
}
