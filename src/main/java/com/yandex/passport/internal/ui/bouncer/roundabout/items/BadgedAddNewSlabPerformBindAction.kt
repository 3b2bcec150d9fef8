/*
 * Sends wishConsumer the PopupConfigurationConfiguration wish, the same wish
 * AddNewSlab.performBindAction sends.
 */
package com.yandex.passport.internal.ui.bouncer.roundabout.items

import com.yandex.passport.internal.ui.bouncer.model.BouncerWish

internal fun BadgedAddNewSlab.performBindAction() {
    wishConsumer.accept(BouncerWish.PopupConfigurationConfiguration)
}
