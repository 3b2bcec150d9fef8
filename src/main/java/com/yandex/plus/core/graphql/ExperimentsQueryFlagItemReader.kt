/*
 * Reads one list element as a string and serves as the item reader for each set's flags.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader

object ExperimentsQueryFlagItemReader : (ResponseReader.ListItemReader) -> String {

    override fun invoke(reader: ResponseReader.ListItemReader): String = reader.readString()
}
