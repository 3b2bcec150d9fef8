package introstory

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** The ids of the intro stories already shown, kept as a JSON list under "ids". */
class IntroStoryStorage(val preferences: SharedPreferences) {

    fun getIds(): MutableList<String> = readIds(preferences, "ids")
}

internal fun readIds(preferences: SharedPreferences, key: String): MutableList<String> =
    preferences.getString(key, null)
        ?.let { runCatching { Gson().fromJson<MutableList<String>>(it, object : TypeToken<MutableList<String>>() {}.type) }.getOrNull() }
        ?: mutableListOf()
