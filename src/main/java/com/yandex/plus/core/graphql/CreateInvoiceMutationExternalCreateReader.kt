/*
 * Builds CreateInvoiceMutation.ExternalCreate by reading its type name, then reading the invoice
 * fragment through CreateInvoiceMutationFragmentsInvoiceReader and wrapping it in Fragments.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader

object CreateInvoiceMutationExternalCreateReader : (ResponseReader) -> CreateInvoiceMutation.ExternalCreate {

    override fun invoke(reader: ResponseReader): CreateInvoiceMutation.ExternalCreate = reader.run {

        val __typename = readString(CreateInvoiceMutation.ExternalCreate.fields[0])!!
        // The fragment uses Fragments.fields, not ExternalCreate.fields, for its field descriptor,
        // and a null result throws.
        val invoice = readFragment(
            CreateInvoiceMutation.ExternalCreate.Fragments.fields[0],
            CreateInvoiceMutationFragmentsInvoiceReader
        )!!
        val fragments = CreateInvoiceMutation.ExternalCreate.Fragments(invoice)

        CreateInvoiceMutation.ExternalCreate(__typename, fragments)
    }
}
