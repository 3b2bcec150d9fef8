/*
 * Invoking this action asks the phonish slab's router to show the item's primary and secondary
 * values.
 */
package com.yandex.passport.internal.ui.bouncer.roundabout.items

class BadgedPhonishSlabRouteAction(
    private val slab: BadgedPhonishSlab,
    private val data: PhonishItem
) {
    suspend operator fun invoke() {
        slab.router.show(data.primary, data.secondary)
    }
}
