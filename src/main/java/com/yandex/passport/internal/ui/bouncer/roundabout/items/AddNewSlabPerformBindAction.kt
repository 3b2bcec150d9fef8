/*
 * Sends the PopupConfigurationConfiguration wish to wishConsumer and needs no item data.
 */
package com.yandex.passport.internal.ui.bouncer.roundabout.items

import com.yandex.passport.internal.ui.bouncer.model.BouncerWish

internal fun AddNewSlab.performBindAction() {
    wishConsumer.accept(BouncerWish.PopupConfigurationConfiguration)
}
