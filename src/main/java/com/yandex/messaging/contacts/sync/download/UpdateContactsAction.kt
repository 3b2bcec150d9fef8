/*
 * Writes a batch of server contacts into the remote-contact table through the given DAO, then
 * gives the worker's contacts storage the set of ids that changed. Entries without a phone id are
 * logged and skipped. Every other entry is inserted or updated, keyed by its phone id.
 */
package com.yandex.messaging.contacts.sync.download

import com.yandex.messaging.internal.entities.ContactData
import com.yandex.messaging.internal.storage.contacts.RemoteContactEntity
import dao.RemoteContactDao
import download.Remote2LocalWorker
import logging.Logs

private const val TAG = "Sync:Contacts:Download:Remote2LocalWorker"

private class UpdateContactsAction(
    private val contacts: Array<ContactData>,
    private val worker: Remote2LocalWorker
) : Function1<RemoteContactDao, Unit> {

    override fun invoke(dao: RemoteContactDao) {
        var updated = 0
        var inserted = 0
        val changedIds = mutableSetOf<String>()
        contacts.forEach { serverEntry ->
            val phoneId = serverEntry.phoneId
            if (phoneId == null) {
                if (Logs.isEnabled()) {
                    Logs.warn(TAG, "Contact has no phone_id: user_id=${serverEntry.userId}")
                }
                return@forEach
            }
            val entry = RemoteContactEntity(
                _id = null,
                userId = serverEntry.userId,
                phoneId = phoneId,
                isDeleted = serverEntry.deleted,
                displayName = serverEntry.contactName
            )
            // When the contact matches a pending upload, that upload's dirty flag is cleared and
            // its upload id is reported as changed.
            dao.findUploadId(serverEntry.userId, phoneId)?.let { uploadId ->
                dao.clearDirty(uploadId)
                changedIds.add(uploadId)
            }
            // Upsert by phone id. An existing row keeps its row id through copy, so update
            // replaces it instead of adding a second row.
            val localId = dao.findRowIdByRemoteId(entry.phoneId)
            if (localId == null) {
                dao.insert(entry)
                inserted += 1
            } else {
                dao.update(entry.copy(_id = localId))
                updated += 1
            }
            // phoneId is non-null here, so this always adds it. changedIds is a set, so ids that
            // repeat across entries are reported once.
            serverEntry.phoneId?.let(changedIds::add)
        }
        if (Logs.isEnabled()) {
            Logs.debug(
                TAG,
                "Contacts updated: ${contacts.size} total, $updated updated, " +
                    "$inserted inserted."
            )
        }
        worker.contactsStorage.notifyContactsChanged(changedIds)
    }
}
