/*
 * Adapts ScreenReader to list items, so each screens entry is read as a nested object and returned
 * as a Screen2.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object ScreensListReader : Function1<ResponseReader.ListItemReader, PartnerLinkScreensQuery.Screen2> {

    override fun invoke(listItemReader: ResponseReader.ListItemReader): PartnerLinkScreensQuery.Screen2 =
        listItemReader.readObject(
            ScreenReader
        )
}
