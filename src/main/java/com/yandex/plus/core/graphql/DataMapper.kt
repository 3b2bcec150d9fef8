/*
 * Builds one ExternalCompositeOffers value from three string fields and an offers list, each read
 * by position from the companion's RESPONSE_FIELDS.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader

/** Reads the `externalCompositeOffers` object of [OffersQuery.Data]. */
internal object DataMapper : Function1<ResponseReader, OffersQuery.ExternalCompositeOffers> {
    override fun invoke(reader: ResponseReader): OffersQuery.ExternalCompositeOffers = with(OffersQuery.ExternalCompositeOffers.Companion) {
        // Each read is non-null asserted, so a missing field or a null list element throws instead
        // of producing a partial object.
        OffersQuery.ExternalCompositeOffers(
            reader.readString(RESPONSE_FIELDS[0])!!,
            reader.readString(RESPONSE_FIELDS[1])!!,
            reader.readString(RESPONSE_FIELDS[2])!!,
            reader.readList(RESPONSE_FIELDS[3], ExternalCompositeOffersListMapper)!!.map { it!! }
        )
    }
}
