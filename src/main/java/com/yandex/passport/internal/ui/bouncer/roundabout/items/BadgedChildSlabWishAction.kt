/*
 * Invoking this action sends the slab's wish sink a child-info wish built from the item.
 */
package com.yandex.passport.internal.ui.bouncer.roundabout.items

import com.yandex.passport.internal.ui.bouncer.model.BouncerWish

class BadgedChildSlabWishAction(
    private val slab: BadgedChildSlab,
    private val data: ChildInfoItem
) {
    suspend operator fun invoke() {
        // The wish carries both the primary and the secondary value.
        slab.wishSink.accept(BouncerWish.ChildInfo(data.primary, data.secondary))
    }
}
