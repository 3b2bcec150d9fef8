/*
 * Passes the bound item's master account and animation hints to accountHandler.
 */
package com.yandex.passport.internal.ui.bouncer.roundabout.items

internal fun BadgedAccountSlab.performBindRoundabout(data: AccountItem) {
    accountHandler.handle(data.masterAccount, data.animationHints)
}
