/*
 * Wraps a private SharedPreferences file named tanker_banner_storage, which is opened lazily on
 * first access.
 */
package ru.elranor.android.sdk.navigator.data.local

import android.content.Context
import android.content.SharedPreferences

class BannerStorage(context: Context) {

    val preferences: SharedPreferences by lazy {
        context.getSharedPreferences("tanker_banner_storage", Context.MODE_PRIVATE)
    }
}
