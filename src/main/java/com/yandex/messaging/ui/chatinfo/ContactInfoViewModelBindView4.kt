/*
 * Passes the revision number straight to the view contract's onRevision callback.
 */
package com.yandex.messaging.ui.chatinfo

internal fun bindView4(viewContract: ContactInfoController.ViewContract, revision: Long) {
    viewContract.onRevision(revision)
}
