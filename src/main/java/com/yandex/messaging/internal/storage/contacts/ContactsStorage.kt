/*
 * Merges the locally stored and remotely synced contact records for one phone id into a single
 * ContactInfo, and forwards change notifications for sets of phone ids to a lazily resolved
 * observer. findContact reads both DAOs on the caller's thread, while getContactName runs the same
 * lookup on the IO dispatcher.
 */
package com.yandex.messaging.internal.storage.contacts

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import contactsdata.ContactChangedObserver
import dagger.Lazy
import contactmodel.ContactInfo
import com.yandex.messaging.internal.storage.AppDatabase

internal class ContactsStorage(
    private val contactChangedObserver: Lazy<ContactChangedObserver>,
    appDatabase: AppDatabase,
) {
    private val localContactDao = appDatabase.localContactDao()
    private val remoteContactDao = appDatabase.remoteContactDao()

    fun findContact(phoneId: String): ContactInfo? {
        val remote = remoteContactDao.findByPhoneId(phoneId)
        val local = localContactDao.findByPhoneId(phoneId)
        // A remote record marked deleted with no local record yields null, but a deleted remote
        // record paired with a local one is still merged.
        if (remote?.deleted == true && local == null) {
            return null
        } else if (local == null && remote == null) {
            return null
        }
        return ContactInfo(
            userId = remote?.userId,
            phoneId = phoneId,
            contactName = remote?.contactName,
            displayName = local?.displayName,
            systemId = local?.systemId,
            lookupId = local?.lookupId,
            phone = local?.phone,
        )
    }

    suspend fun getContactName(phoneId: String): String? = withContext(Dispatchers.IO) {
        findContact(phoneId)?.contactName
    }
    fun notifyContactsChanged(phoneIds: Set<String>) {
        // An empty set returns here, so the Lazy observer is not resolved for it.
        if (phoneIds.isEmpty()) {
            return
        }
        contactChangedObserver.get().onContactsChanged(phoneIds)
    }
}
