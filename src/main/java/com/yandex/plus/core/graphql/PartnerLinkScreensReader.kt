/*
 * Reads one partnerLinkScreens object: first its type name, then the screens list, handing each
 * list item to ScreensListReader.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object PartnerLinkScreensReader : Function1<ResponseReader, PartnerLinkScreensQuery.PartnerLinkScreens> {

    override fun invoke(reader: ResponseReader): PartnerLinkScreensQuery.PartnerLinkScreens {
        // Both reads use !!, so a null type name or screens list throws instead of producing a
        // partial object.
        PartnerLinkScreensQuery.PartnerLinkScreens.FIELDS.let { fields ->
            val typename = reader.readString(fields[0])!!
            val screens = reader.readList(
                fields[1],
                ScreensListReader
            )!!
            return PartnerLinkScreensQuery.PartnerLinkScreens(typename, screens)
        }
    }
}
