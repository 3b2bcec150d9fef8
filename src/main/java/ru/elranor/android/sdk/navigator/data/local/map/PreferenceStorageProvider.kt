/*
 * Function object returning the private SharedPreferences file named map_settings. Android caches
 * preferences per name, so repeated calls return the same instance.
 */
package ru.elranor.android.sdk.navigator.data.local.map

import android.content.Context
import android.content.SharedPreferences

internal class PreferenceStorageProvider(
    private val context: Context
) : () -> SharedPreferences {

    override fun invoke(): SharedPreferences =
        context.getSharedPreferences("map_settings", Context.MODE_PRIVATE)
}
