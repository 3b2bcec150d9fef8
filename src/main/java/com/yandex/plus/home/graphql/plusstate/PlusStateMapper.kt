/*
 * Holds a lazily created PlusState for unauthorized users, with no balances, a NOT_AUTHORIZED
 * subscription and 0, built once per mapper.
 */
package com.yandex.plus.home.graphql.plusstate

import balance.BitmapUtils
import com.yandex.plus.core.data.common.PlusState
import com.yandex.plus.core.data.common.Subscription

class PlusStateMapper(val balanceMapper: BitmapUtils) {

    val unauthorizedUserPlusState = lazy {
        PlusState(listOf(), Subscription.NOT_AUTHORIZED, 0)
    }
}
