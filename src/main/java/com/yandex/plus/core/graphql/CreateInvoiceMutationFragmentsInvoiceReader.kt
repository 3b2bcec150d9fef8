/*
 * Adapts the fragment's own invoke parser to the reader-function shape that readFragment expects.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import fragment.Invoice

object CreateInvoiceMutationFragmentsInvoiceReader : (ResponseReader) -> Invoice {
    override fun invoke(reader: ResponseReader): Invoice {
        return Invoice.invoke(reader)
    }
}
