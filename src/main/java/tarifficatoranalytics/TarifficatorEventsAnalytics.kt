/*
 * Declares two reports, the show and the click of a composite offer. Each takes the same placement
 * fields, any of which may be null, plus free-form string extras.
 */
package tarifficatoranalytics

import com.yandex.plus.pay.api.model.PlusPayCompositeOffers

/** Reports what the user saw and tapped among the composite offers. */
public interface TarifficatorEventsAnalytics {
    public fun reportOfferShow(
        offer: PlusPayCompositeOffers.Offer,
        section: String?,
        targetPlace: String?,
        clientPlace: String?,
        extras: Map<String, String>,
    )

    public fun reportOfferClick(
        offer: PlusPayCompositeOffers.Offer,
        section: String?,
        targetPlace: String?,
        clientPlace: String?,
        extras: Map<String, String>,
    )
}
