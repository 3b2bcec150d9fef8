/*
 * Adapts Invoice.invoke to a reader object that StartInvoiceExternalStartReader passes to
 * readFragment.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import fragment.Invoice

internal object InvoiceFragmentReader : Function1<ResponseReader, Invoice> {
  override fun invoke(reader: ResponseReader): Invoice = Invoice.invoke(reader)
}
