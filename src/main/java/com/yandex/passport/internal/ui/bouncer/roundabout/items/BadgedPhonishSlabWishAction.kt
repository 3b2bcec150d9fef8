/*
 * Invoking this action sends the phonish slab's wish sink a wish built from the item.
 */
package com.yandex.passport.internal.ui.bouncer.roundabout.items

import com.yandex.passport.internal.ui.bouncer.model.BouncerWish

class BadgedPhonishSlabWishAction(
    private val slab: BadgedPhonishSlab,
    private val data: PhonishItem
) {
    suspend operator fun invoke() {
        // Only the primary value goes into the wish.
        slab.wishSink.accept(BouncerWish.Phonish(data.primary))
    }
}
