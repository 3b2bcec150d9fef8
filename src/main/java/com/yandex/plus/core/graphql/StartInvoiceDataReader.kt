/*
 * Builds StartInvoiceMutation.Invoice from its type name and a nested externalStart object, which
 * StartInvoiceExternalStartReader parses.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object StartInvoiceDataReader : Function1<ResponseReader, StartInvoiceMutation.Invoice> {
  /**
   * readObject gives a nested reader for the externalStart field, and a null result throws at !!.
   */
  override fun invoke(reader: ResponseReader): StartInvoiceMutation.Invoice = {
    val __typename = reader.readString(StartInvoiceMutation.Invoice.fields[0])!!
    val externalStart =
        reader.readObject<StartInvoiceMutation.ExternalStart>(StartInvoiceMutation.Invoice.fields[1]) { reader ->
        StartInvoiceExternalStartReader.invoke(reader) }!!
    StartInvoiceMutation.Invoice(
      __typename = __typename,
      externalStart = externalStart
    )
  }()
}
