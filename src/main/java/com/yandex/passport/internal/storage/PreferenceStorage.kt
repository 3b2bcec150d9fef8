package com.yandex.passport.internal.storage

import android.content.Context
import com.yandex.passport.internal.entities.Uid

/** What the SDK keeps per account in its own preferences. */
internal class PreferenceStorage(context: Context) {

    private val preferences = context.getSharedPreferences("passport_preferences", Context.MODE_PRIVATE)

    fun forUid(uid: Uid) = UidStorage(uid)

    inner class UidStorage(uid: Uid) {
        private val syncTimestampsKey = "sync_timestamps_${uid.environment.integer}_${uid.value}"

        /** When the account was synced on request, in milliseconds. */
        var syncTimestamps: List<Long>
            get() = preferences.getString(syncTimestampsKey, "")!!.split(',').filter { it.isNotEmpty() }.map(String::toLong)
            set(value) {
                preferences.edit().putString(syncTimestampsKey, value.joinToString(",")).commit()
            }
    }
}
