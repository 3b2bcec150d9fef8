package offers

import com.yandex.plus.pay.api.google.model.GoogleProductDetails.Subscription

/** Which of a Google Play subscription's offers is sold, and the phase whose price it shows. */
internal interface GoogleSubscriptionOffersInteractor {
    fun getOffer(subscription: Subscription): Subscription.Offer?

    fun getPhase(offer: Subscription.Offer): Subscription.Phase?
}

/** The base plan (the offer without an id) at its recurring price. */
internal class DefaultGoogleSubscriptionOffersInteractor : GoogleSubscriptionOffersInteractor {
    override fun getOffer(subscription: Subscription) = subscription.offers.firstOrNull { it.offerId == null }

    override fun getPhase(offer: Subscription.Offer) =
        offer.phases.lastOrNull { it.recurrenceMode == Subscription.Phase.RecurrenceMode.INFINITE_RECURRING }
}
