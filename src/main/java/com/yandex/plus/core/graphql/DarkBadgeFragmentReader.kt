/*
 * Exposes DarkBadgeFragment.Companion.invoke as a Function1 object so DarkBadgeDataReader can pass
 * it to readFragment.
 */
package com.yandex.plus.core.graphql

import com.apollographql.apollo.api.internal.ResponseReader
import fragment.DarkBadgeFragment

internal object DarkBadgeFragmentReader : Function1<ResponseReader, DarkBadgeFragment> {

    override fun invoke(responseReader: ResponseReader): DarkBadgeFragment {
        return DarkBadgeFragment.Companion.invoke(responseReader)
    }
}
