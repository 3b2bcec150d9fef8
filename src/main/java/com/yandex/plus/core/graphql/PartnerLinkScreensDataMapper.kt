/*
 * Builds the query's response root by reading its single object with PartnerLinkScreensReader and
 * wrapping the result in PartnerLinkScreensQuery.Data.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class PartnerLinkScreensDataMapper : ResponseFieldMapper<PartnerLinkScreensQuery.Data> {

    /**
     * FIELDS[0] supplies the response name and the arguments under which the root object is read.
     */
    override fun map(reader: ResponseReader): PartnerLinkScreensQuery.Data =
        reader.readObject(
            PartnerLinkScreensQuery.Data.FIELDS[0],
            PartnerLinkScreensReader
        )!!.let { partnerLinkScreens ->
            PartnerLinkScreensQuery.Data(
                partnerLinkScreens
            )
        }
}
