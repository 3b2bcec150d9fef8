/*
 * Mirrors the device's system contact records into the local contact table, counts how each record
 * changed and reports the timing to analytics. syncContact walks the reader's records by moving
 * their shared index. Inside one DAO transaction it compares each record with the local rows
 * loaded at the start and inserts, updates, restores or deletes rows as needed. Local rows whose
 * keys were not seen are then marked deleted, and contacts storage listeners get the phone ids of
 * changed rows. The records object is mutated: its index is reset to zero and ends at the record
 * count.
 */
package com.yandex.messaging.contacts.sync.upload

import android.os.SystemClock
import com.yandex.messaging.Analytics
import com.yandex.messaging.internal.storage.AppDatabase
import com.yandex.messaging.internal.storage.contacts.ContactsStorage
import contacts.ContactUtils
import errors.ErrorLogger
import logging.Logs

class System2LocalWorker(
    private val appDatabase: AppDatabase,
    private val contactUtils: ContactUtils,
    private val contactsStorage: ContactsStorage,
    private val analytics: Analytics
) {

    private val contactsDao = appDatabase.localContactDao()

    /**
     * Builds the identity of the record at the current index as systemId:phone, which is stored as
     * the local row's upload id. A contact with two phones therefore gives two keys, and for
     * systemId 7 with a null phone the key is 7:null.
     */
    private fun key(records: SystemContactsReader.SystemRecords): String {
        return "${records.records[records.index].systemId}:${records.records[records.index].phone}"
    }

    fun syncContact(systemRecords: SystemContactsReader.SystemRecords) {
        if (!contactUtils.canSync()) {
            return
        }
        if (Logs.isEnabled()) {
            Logs.debug(
                TAG,
                "Full contact sync: ${systemRecords.count} records"
            )
        }

        contactsDao.runInTransaction {
            val changedPhoneIds = hashSetOf<String>()
            var synced = false
            // Local rows are loaded once, so the lookups below see the table as it was before this
            // pass and not the rows inserted during the loop.
            val locals = getAll()
            systemRecords.index = 0
            // With no records, nothing is compared, markMissingDeleted is not called and no
            // listener is notified, so an empty read leaves the local rows untouched.
            if (systemRecords.records.size > 0) {
                val startTime = SystemClock.elapsedRealtime()
                var deletedCount = 0
                var insertedCount = 0
                var updatedCount = 0
                var restoredCount = 0
                // Keys already handled. A repeated key later in the list is skipped, so only the
                // first record with that key counts.
                val processedKeys = ArrayList<String>(systemRecords.count)
                while (true) {
                    val recordKey = key(systemRecords)
                    if (!processedKeys.contains(recordKey)) {
                        val local = locals.find { it.uploadId == recordKey }
                        // Same value as recordKey, because the index has not moved since it was
                        // computed.
                        val localKey = key(systemRecords)
                        val phone = systemRecords.records[systemRecords.index].phone
                        val lastTimeContacted =
                            systemRecords.records[systemRecords.index].lastTimeContacted
                        val state = when {
                            // A record without a phone deletes the matching live local row. If
                            // there is no such row, or it is already deleted, nothing changes.
                            phone == null -> {
                                if (local == null || local.deleted) Action.NONE else {
                                    contactsDao.deleteByUploadId(localKey)
                                    Action.DELETED
                                }
                            }
                            local == null -> {
                                contactsDao.insert(
                                    phone,
                                    systemRecords.records[systemRecords.index].displayName,
                                    lastTimeContacted,
                                    systemRecords.records[systemRecords.index].systemId,
                                    systemRecords.records[systemRecords.index].lookupId,
                                    localKey
                                )
                                Action.INSERTED
                            }
                            else -> {
                                val isDeleted = local.deleted
                                val displayName = systemRecords.records[systemRecords.index].displayName
                                // When the name or phone changed, the write is an update and
                                // restore is not called. The counted action is still RESTORED
                                // whenever the row was deleted.
                                val isChanged = displayName != local.displayName ||
                                    phone != local.phone
                                when {
                                    isChanged ->
                                        contactsDao.update(localKey, phone, displayName, lastTimeContacted)
                                    isDeleted -> contactsDao.restore(localKey)
                                }
                                when {
                                    isDeleted -> Action.RESTORED
                                    isChanged -> Action.UPDATED
                                    else -> Action.NONE
                                }
                            }
                        }
                        // Rows with no change only get their last-contacted time written, and only
                        // when it differs. NONE with no local row happens only for a phone-less
                        // record with no match, and that case goes to ErrorLogger.fail.
                        if (state == Action.NONE) {
                            if (local != null) {
                                val newTime = systemRecords.records[systemRecords.index].lastTimeContacted
                                if (newTime != local.lastTimeContacted) {
                                    contactsDao.updateLastTime(local.uploadId, newTime)
                                }
                            } else {
                                ErrorLogger.fail()
                            }
                        } else {
                            // Only changes to an existing row that has a phone id feed the
                            // notification. Inserts have no local row, so they add nothing here.
                            local?.phoneId?.let(changedPhoneIds::add)
                        }
                        when (state) {
                            Action.DELETED -> deletedCount++
                            Action.INSERTED -> insertedCount++
                            Action.UPDATED -> updatedCount++
                            Action.RESTORED -> restoredCount++
                            Action.NONE -> Unit
                        }
                        processedKeys.add(recordKey)
                    }
                    // Advances, then stops once past the last record. The guard keeps the index
                    // from going beyond size.
                    if (systemRecords.index < systemRecords.records.size) {
                        systemRecords.index++
                    }
                    if (systemRecords.index >= systemRecords.records.size) {
                        break
                    }
                }
                val processedCount = processedKeys.size
                // Rows whose upload ids are not among the processed keys are marked deleted, and
                // that count joins the totals. For example, 10 processed keys, 2 deletions in the
                // loop and 3 here give total 13 and totalDeleted 5.
                val deleted = contactsDao.markMissingDeleted(processedKeys)
                val totalDeleted = deletedCount + deleted
                val total = processedCount + deleted
                val totalTime = SystemClock.elapsedRealtime() - startTime
                analytics.reportEvent(
                    "tech contacts synced locally",
                    "time_diff",
                    totalTime,
                    "count",
                    total
                )
                if (Logs.isEnabled()) {
                    Logs.debug(
                        TAG,
                        "Synced locally: $total total, $insertedCount new, $updatedCount updated, " +
                            "$totalDeleted deleted, $restoredCount restored"
                    )
                }
                synced = true
            }
            // Listeners are notified whenever there were system records to sync.
            if (synced) {
                contactsStorage.notifyContactsChanged(changedPhoneIds)
            }
        }
    }

    /**
     * Outcome for one record. It picks which counter to bump and whether the row's phone id is
     * reported.
     */
    private enum class Action {
        DELETED,
        INSERTED,
        UPDATED,
        RESTORED,
        NONE
    }

    companion object {
        private const val TAG = "Sync:Contacts:Upload:System2LocalWorker"
    }
}
