/*
 * Stores, for each uid, a DataStore string set of host names whose master token for that uid is
 * invalid. Adding puts the current host into the set, validity is false when the current host is
 * listed or uid is null, and removing deletes the whole set.
 */
package com.yandex.passport.internal.network.backend

import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.yandex.passport.common.common.ApplicationDetailsProvider
import com.yandex.passport.internal.storage.datastore.DataStoreEntry
import com.yandex.passport.internal.storage.datastore.DataStoreManager

/**
 * Determines if a master token is valid for the current host application,
 * based on the hosts recorded as holding an invalid one for that uid.
 */
class MasterTokenTombstoneManagerImpl(
    private val dataStoreManager: DataStoreManager,
    private val applicationDetailsProvider: ApplicationDetailsProvider
) : Router {

    override suspend fun removeTombstone(uid: String?) {
        uid ?: return
        // Clears all recorded hosts for this uid, not just the current one.
        dataStoreManager.remove(stringSetPreferencesKey(uid))
    }

    override suspend fun addHostWithInvalidMasterToken(uid: String?) {
        uid ?: return
        val entry =
            DataStoreEntry(stringSetPreferencesKey(uid), emptySet<String>())
        // A missing key reads as an empty set; it is copied into a mutable set so the host can be
        // appended before writing back.
        val hostNames = dataStoreManager.read(entry).toMutableSet()
        hostNames.add(applicationDetailsProvider.currentHost())
        dataStoreManager.write(
            key = entry.key,
            value = hostNames,
        )
    }

    override suspend fun isMasterTokenValid(uid: String?): Boolean {
        // A null uid never has a valid token.
        uid ?: return false
        val entry =
            DataStoreEntry(stringSetPreferencesKey(uid), emptySet<String>())
        val hostNames = dataStoreManager.read(entry)
        return !hostNames.contains(applicationDetailsProvider.currentHost())
    }
}
