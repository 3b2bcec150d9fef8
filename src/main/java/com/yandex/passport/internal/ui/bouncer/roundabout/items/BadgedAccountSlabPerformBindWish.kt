/*
 * Sends wishConsumer a SelectAccount wish with the item's master account and badge, unlike
 * AccountSlab.performBindWish.
 */
package com.yandex.passport.internal.ui.bouncer.roundabout.items

import com.yandex.passport.internal.ui.bouncer.model.BouncerWish

internal fun BadgedAccountSlab.performBindWish(data: AccountItem) {
    wishConsumer.accept(BouncerWish.SelectAccount(data.masterAccount, data.badge))
}
