package com.yandex.passport.internal.ui.bouncer.roundabout.items

import com.yandex.passport.internal.ui.bouncer.model.BouncerWish

internal class PhonishSlabPerformBind constructor(
    private val slab: PhonishSlab,
    private val data: PhonishItem
) {

    /** Sends the wish built from the bound phonish item to the slab. */
    suspend fun run() {
        // Only the email is carried; each run pushes one new wish to the slab.
        val wish = BouncerWish.PhonishAccountChosen(data.email)
        slab.wishes.push(wish)
    }
}
