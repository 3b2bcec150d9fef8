/*
 * Builds an Offer from a string field plus a Fragments holder whose CompositeOffer is parsed
 * through CompositeOfferMapper, and is applied to each list item.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import fragment.CompositeOffer

/** Reads one [OffersQuery.Offer] together with its composite offer fragment. */
internal object ExternalCompositeOffersItemMapper : Function1<ResponseReader, OffersQuery.Offer> {
    override fun invoke(reader: ResponseReader): OffersQuery.Offer =
        with(OffersQuery.Offer.Companion) {
            OffersQuery.Offer(
                reader.readString(
                    RESPONSE_FIELDS[0]
                )!!,
                with(OffersQuery.Offer.Fragments.Companion) {
                    // The fragment is read with reader.f on the same RESPONSE_FIELDS[0] entry as
                    // the string above, and a null result fails the non-null assertion.
                    OffersQuery.Offer.Fragments(
                        reader.f(RESPONSE_FIELDS[0], CompositeOfferMapper)!!
                    )
                }
            )
        }
}
