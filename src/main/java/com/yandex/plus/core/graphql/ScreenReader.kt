/*
 * Builds one Screen2 from a response object by reading each FIELDS entry by index, in the same
 * order as the constructor parameters.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object ScreenReader : Function1<ResponseReader, PartnerLinkScreensQuery.Screen2> {

    override fun invoke(reader: ResponseReader): PartnerLinkScreensQuery.Screen2 {
        PartnerLinkScreensQuery.Screen2.FIELDS.let { fields ->
            val typename = reader.readString(fields[0])!!
            val buttonText = reader.readString(fields[1])!!
            val darkButtonColor = reader.readString(fields[2])!!
            val darkButtonTextColor = reader.readString(fields[3])!!
            val darkIconUrl = reader.readString(fields[4])!!
            val lightButtonColor = reader.readString(fields[5])!!
            val lightButtonTextColor = reader.readString(fields[6])!!
            val lightIconUrl = reader.readString(fields[7])!!
            // Index 8 is read with readBoolean; these indexes must stay in step with
            // Screen2.FIELDS, or values land in the wrong properties.
            val linked = reader.readBoolean(fields[8])!!
            val optionId = reader.readString(fields[9])!!
            val partnerUrl = reader.readString(fields[10])!!
            val skipText = reader.readString(fields[11])!!
            val subtitle = reader.readString(fields[12])!!
            val title = reader.readString(fields[13])!!
            return PartnerLinkScreensQuery.Screen2(typename, buttonText, darkButtonColor, darkButtonTextColor, darkIconUrl, lightButtonColor, lightButtonTextColor, lightIconUrl, linked, optionId, partnerUrl, skipText, subtitle, title)
        }
    }
}
