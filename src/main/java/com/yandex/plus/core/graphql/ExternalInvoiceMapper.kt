/*
 * Reads an ExternalInvoice as a required string and a Fragments wrapper holding an Invoice
 * fragment parsed through InvoiceMapper; if either value is null, NullPointerException is thrown.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import com.yandex.plus.core.graphql.InvoiceQuery.ExternalInvoice
import com.yandex.plus.core.graphql.InvoiceQuery.ExternalInvoice.Fragments

internal object ExternalInvoiceMapper : Function1<ResponseReader, ExternalInvoice> {
    override fun invoke(reader: ResponseReader): ExternalInvoice = ExternalInvoice(
      reader.readString(ExternalInvoice.RESPONSE_FIELDS[0])!!,
      Fragments(
        reader.readFragment(Fragments.RESPONSE_FIELDS[0], InvoiceMapper)!!
      )
    )
}
