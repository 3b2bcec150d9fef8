/*
 * Opens a private preferences file for the user's last location, and defines a serializable
 * latitude and longitude pair and a fixed default location.
 */
package ru.yandex.mobile.gasstations.data.local

import android.content.Context
import android.content.SharedPreferences
import java.io.Serializable

class LastLocationPreferenceStorage(
    context: Context
) {

    val preferences: SharedPreferences = context.getSharedPreferences(
        "last_user_location",
        Context.MODE_PRIVATE
    )

    data class LastLocation(
        val lat: Double,
        val lon: Double
    ) : Serializable

    companion object {
        /**
         * Built once in the companion object, so every reader gets the same instance.
         */
        val DEFAULT_LOCATION = LastLocation(
            lat = 55.753215,
            lon = 37.622504
        )
    }
}
