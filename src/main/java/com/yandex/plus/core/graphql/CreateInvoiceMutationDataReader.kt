/*
 * Builds a CreateInvoiceMutation.Invoice from a response reader by reading the type name, then
 * passing the externalCreate object to CreateInvoiceMutationExternalCreateReader.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader

/** Reads the `invoice` object of the mutation's data. */
object CreateInvoiceMutationDataReader : (ResponseReader) -> CreateInvoiceMutation.Invoice {

    override fun invoke(reader: ResponseReader): CreateInvoiceMutation.Invoice = reader.run {

        val __typename = readString(CreateInvoiceMutation.Invoice.fields[0])!!
        // A null object here throws NullPointerException instead of producing a partial invoice.
        val externalCreate = readObject(
            CreateInvoiceMutation.Invoice.fields[1],
            CreateInvoiceMutationExternalCreateReader
        )!!

        CreateInvoiceMutation.Invoice(__typename, externalCreate)
    }
}
