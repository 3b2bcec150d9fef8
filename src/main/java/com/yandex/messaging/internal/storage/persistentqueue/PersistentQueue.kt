/*
 * Stores serialized values under string keys within one named queue in the app database, and reads
 * them back deserialized.
 */
package com.yandex.messaging.internal.storage.persistentqueue

import com.yandex.messaging.internal.storage.AppDatabase
import diagnostics.ErrorLogger
import serialization.Serializer

class PersistentQueue<T>(
    appDatabase: AppDatabase,
    val name: String,
    val serializer: Serializer<T>
) {
    class Entry<T>(val key: String, val value: T)

    private val dao = appDatabase.persistentQueueDao()

    fun readAll(): MutableList<Entry<T>> {
        val list = mutableListOf<Entry<T>>()
        dao.getEntries(name).forEach {
            val value = serializer.deserialize(it.data)
            // A row whose data fails to deserialize is reported through ErrorLogger.fail and left
            // out, so the list can be shorter than the stored rows.
            if (value == null) {
                ErrorLogger.fail()
            }
            val entry = value?.let { value ->  Entry(it.key, value) }
            if (entry != null) {
                list.add(entry)
            }
        }
        return list
    }

    fun put(key: String, value: T) {
        // The existence check and the write share one transaction: an absent key gets an insert, a
        // present one must update exactly one row.
        dao.runInTransaction {
            if (!hasEntry(name, key)) {
                ErrorLogger.assertTrue(null, insert(name, key, serializer.serialize(value)) != -1L)
            } else {
                ErrorLogger.assertEquals(1, update(name, key, serializer.serialize(value)))
            }
        }
    }

    fun count(key: String): Int {
        return dao.count(name, key)
    }
}
