/*
 * Works like BadgeDataReader for the dark variant: reads a string into BadgeQuery.DarkBadge and
 * passes its fragment to DarkBadgeFragmentReader.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object DarkBadgeDataReader : Function1<ResponseReader, BadgeQuery.DarkBadge> {

    override fun invoke(responseReader: ResponseReader): BadgeQuery.DarkBadge {
        // A missing string or fragment throws NullPointerException from !! instead of giving a
        // null result.
        return BadgeQuery.DarkBadge(
            responseReader.readString(BadgeQuery.DarkBadge.RESPONSE_FIELDS[0])!!,
            responseReader.readFragment(BadgeQuery.DarkBadge.Fragments.RESPONSE_FIELDS[0], DarkBadgeFragmentReader).let { darkBadgeFragment ->
                BadgeQuery.DarkBadge.Fragments(
                    darkBadgeFragment!!
                )
            }
        )
    }
}
