/*
 * Sends wishConsumer a SelectAccount wish that carries the bound item's master account.
 */
package com.yandex.passport.internal.ui.bouncer.roundabout.items

import com.yandex.passport.internal.ui.bouncer.model.BouncerWish

internal fun AccountSlab.performBindWish(data: AccountItem) {
    wishConsumer.accept(BouncerWish.SelectAccount(data.masterAccount))
}
