/*
 * Exposes the Invoice constructor that takes a reader as a function, which ExternalInvoiceMapper
 * uses to read its fragment.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import fragment.Invoice

internal object InvoiceMapper : Function1<ResponseReader, Invoice> {
    override fun invoke(reader: ResponseReader): Invoice = Invoice(reader)
}
