/*
 * Holds a private preferences file for smart rating data, opened lazily on first read of
 * preferences rather than at construction.
 */
package ru.yandex.mobile.gasstations.data.smartrating

import android.content.Context
import android.content.SharedPreferences

internal class SmartRatingStorage(context: Context) {

    val preferences: SharedPreferences by lazy {
        context.getSharedPreferences("smart_rating_storage", Context.MODE_PRIVATE)
    }
}
