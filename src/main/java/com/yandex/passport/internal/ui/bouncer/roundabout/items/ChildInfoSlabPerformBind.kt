package com.yandex.passport.internal.ui.bouncer.roundabout.items

import com.yandex.passport.internal.ui.bouncer.model.BouncerWish

internal class ChildInfoSlabPerformBind constructor(
    private val slab: ChildInfoSlab,
    private val data: ChildInfoItem
) {

    /** Sends the wish built from the bound child item to the slab. */
    suspend fun run() {
        // Each run builds a new wish from the item's current values and pushes it.
        val wish = BouncerWish.ChildAccountChosen(data.twofactorNeededException, data.password)
        slab.wishes.push(wish)
    }
}
