/*
 * Wraps the CompositeOffer companion reader as a function value that ResponseReader calls accept.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import fragment.CompositeOffer

internal object CompositeOfferMapper : Function1<ResponseReader, CompositeOffer> {
    override fun invoke(reader: ResponseReader): CompositeOffer = CompositeOffer.Companion.invoke(reader)
}
