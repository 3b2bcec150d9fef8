/*
 * Holds the test ids stored in shared preferences, read on first access, and wipes these
 * preferences whenever the profile is removed.
 */
package com.yandex.messaging.domain.experiments

import android.content.SharedPreferences
import com.yandex.messaging.analytics.ExperimentsReporter
import com.yandex.messaging.internal.authorized.ProfileRemovedDispatcher

class TestIdsStorage(
    private val prefs: SharedPreferences,
    profileRemovedDispatcher: ProfileRemovedDispatcher,
    private val experimentsReporter: ExperimentsReporter,
) {

    val testIds: Set<String> by lazy {
        // A missing key gives an empty set instead of null.
        prefs.getStringSet(TEST_IDS_KEY, null)
            ?: mutableSetOf()
    }

    init {
        profileRemovedDispatcher.addListener {
            // Clears every key in these preferences, not only the test ids key.
            prefs.edit().clear().apply()
        }
    }
}

private const val TEST_IDS_KEY = "TEST_IDS_KEY"
