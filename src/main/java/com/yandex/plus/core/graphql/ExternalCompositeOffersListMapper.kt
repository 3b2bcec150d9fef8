package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader

/** Reads each element of the offers list as an object. */
internal object ExternalCompositeOffersListMapper : Function1<ResponseReader.ListItemReader, OffersQuery.Offer> {
    /**
     * Each list element is parsed as a nested object by ExternalCompositeOffersItemMapper.
     */
    override fun invoke(reader: ResponseReader.ListItemReader): OffersQuery.Offer =
        reader.readObject(ExternalCompositeOffersItemMapper)
}
