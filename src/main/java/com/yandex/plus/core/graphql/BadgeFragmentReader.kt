/*
 * Wraps BadgeFragment.Companion.invoke as a Function1 object so BadgeDataReader can hand it to
 * readFragment.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import fragment.BadgeFragment

internal object BadgeFragmentReader : Function1<ResponseReader, BadgeFragment> {

    override fun invoke(responseReader: ResponseReader): BadgeFragment {
        return BadgeFragment.Companion.invoke(responseReader)
    }
}
