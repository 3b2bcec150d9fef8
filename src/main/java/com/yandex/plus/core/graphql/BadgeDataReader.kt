/*
 * Maps a ResponseReader into BadgeQuery.Badge by reading one string field and passing the fragment
 * to BadgeFragmentReader.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader

internal object BadgeDataReader : Function1<ResponseReader, BadgeQuery.Badge> {

    override fun invoke(responseReader: ResponseReader): BadgeQuery.Badge {
        // A null string or null fragment throws NullPointerException through !! instead of giving
        // a partial Badge.
        return BadgeQuery.Badge(
            responseReader.readString(BadgeQuery.Badge.RESPONSE_FIELDS[0])!!,
            responseReader.readFragment(BadgeQuery.Badge.Fragments.RESPONSE_FIELDS[0], BadgeFragmentReader).let { badgeFragment ->
                BadgeQuery.Badge.Fragments(
                    badgeFragment!!
                )
            }
        )
    }
}
