/*
 * Builds StartInvoiceMutation.ExternalStart: it reads the type name, then wraps the Invoice
 * fragment parsed by InvoiceFragmentReader in a Fragments holder.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import fragment.Invoice

internal object StartInvoiceExternalStartReader : Function1<ResponseReader,
	StartInvoiceMutation.ExternalStart> {
  /**
   * The fragment is read from the same response object as the type name, and a null result throws
   * at !!.
   */
  override fun invoke(reader: ResponseReader): StartInvoiceMutation.ExternalStart = {
    val __typename = reader.readString(StartInvoiceMutation.ExternalStart.fields[0])!!
    val fragments = StartInvoiceMutation.ExternalStart.Fragments(
      invoice =
        reader.readFragment<Invoice>(StartInvoiceMutation.ExternalStart.Fragments.fields[0]) { reader ->
        InvoiceFragmentReader.invoke(reader) }!!
    )
    StartInvoiceMutation.ExternalStart(
      __typename = __typename,
      fragments = fragments
    )
  }()
}
