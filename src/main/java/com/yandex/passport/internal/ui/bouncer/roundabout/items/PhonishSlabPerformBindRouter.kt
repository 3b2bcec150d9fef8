package com.yandex.passport.internal.ui.bouncer.roundabout.items

internal class PhonishSlabPerformBindRouter constructor(
    private val slab: PhonishSlab,
    private val data: PhonishItem
) {

    /** Hands the bound phonish item's account over to the slab's roundabout actions. */
    suspend fun run() {
        // Acts directly instead of pushing a wish, passing both email and selected uid.
        slab.roundaboutActions.handleAccount(data.email, data.selectedUid)
    }
}
