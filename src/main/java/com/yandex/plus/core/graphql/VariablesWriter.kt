/*
 * Writes the query's variables into the request: language through the custom-scalar adapter and
 * optionNames as a list of strings, under the names the query document declares.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import type.CustomType

class VariablesWriter(private val query: PartnerLinkScreensQuery) : InputFieldMarshaller {

    override fun marshal(writer: InputFieldWriter) {
        writer.writeCustom(
            "language",
            CustomType.LANGUAGEISO639SCALAR,
            query.language
        )
        // Items are written in list order; an empty optionNames still writes an empty list.
        writer.writeList("optionNames") { listItemWriter ->
            for (string in query.optionNames) {
                listItemWriter.writeString(string)
            }
        }
    }
}
