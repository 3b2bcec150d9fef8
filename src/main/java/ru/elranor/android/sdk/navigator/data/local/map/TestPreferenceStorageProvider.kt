/*
 * Function object returning the private SharedPreferences file map_settings_test. Because the name
 * differs, it stays separate from the map_settings file that PreferenceStorageProvider opens.
 */
package ru.elranor.android.sdk.navigator.data.local.map

import android.content.Context
import android.content.SharedPreferences

internal class TestPreferenceStorageProvider(
    private val context: Context
) : () -> SharedPreferences {

    override fun invoke(): SharedPreferences =
        context.getSharedPreferences("map_settings_test", Context.MODE_PRIVATE)
}
