/*
 * Blocking helpers for a Preferences DataStore: each wraps its read or edit in runBlocking, so the
 * calling thread waits for it to finish, and the caller maps the string name to a typed key.
 */
package com.yandex.plus.core.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Takes only the first emitted snapshot of data, and returns defValue when the key is absent.
 */
internal fun <T> DataStore<Preferences>.getValue(
    key: String,
    defValue: T,
    getPreferenceKey: (String) -> Preferences.Key<T>
): T = runBlocking { data.first()[getPreferenceKey(key) ] ?: defValue }

internal fun <T> DataStore<Preferences>.putValue(
    key: String,
    value: T,
    getPreferenceKey: (String) -> Preferences.Key<T>
) {
    runBlocking {
        edit { it[getPreferenceKey(key)] = value }
    }
}

internal fun <T> DataStore<Preferences>.removeValue(
    key: String,
    getPreferenceKey: (String) -> Preferences.Key<T>
) {
    runBlocking {
        edit { it.remove(getPreferenceKey(key)) }
    }
}
