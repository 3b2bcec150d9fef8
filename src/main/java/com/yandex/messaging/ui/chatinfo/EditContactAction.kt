/*
 * Opens the system contact editor for the controller's user through an EDIT intent that targets a
 * lookup URI built from userInfo.
 */
package com.yandex.messaging.ui.chatinfo

import android.content.Intent
import android.provider.ContactsContract
import logging.ErrorLogger

class EditContactAction(private val brick: ContactInfoFragmentBrick) {
    operator fun invoke() {
        val controller = brick.controller
        ErrorLogger.assertNotNull(null, controller.userInfo)
        val contactId = controller.userInfo?.contactId
        // Both contactId and lookupKey must be non-null, or the method returns without starting
        // anything.
        if (contactId != null) {
            val lookupKey = controller.userInfo?.lookupKey
            if (lookupKey != null) {
                val intent = Intent("android.intent.action.EDIT")
                intent.data = ContactsContract.Contacts.getLookupUri(contactId, lookupKey)
                // This contacts extra asks the editor to finish once the save completes, rather
                // than stay open.
                intent.putExtra("finishActivityOnSaveCompleted", true)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                controller.context.startActivity(intent)
            }
        }
    }
}
