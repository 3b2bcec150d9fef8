/*
 * Keeps phone numbers with last-used timestamps as one JSON list under a single key in private
 * shared preferences. Loading sorts the list newest first. Saving reloads the list, drops any
 * entry with the same number, appends it with the current time and writes the whole list back.
 */
package ru.elranor.android.masterpass.data

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.reflect.TypeToken
import extensions.readJson
import ru.elranor.android.sdk.navigator.data.local.JsonConverter
import java.io.Serializable

class MasterPassPreferencesStorage(context: Context) {

    data class MasterPassPhone(
        val phone: String,
        val lastUsedDate: Long
    ): Serializable

    val preferences: SharedPreferences by lazy { context.getSharedPreferences("tanker_master_pass_settings", Context.MODE_PRIVATE) }

    val phoneNumbers: List<String>
        get() = loadPhones().map { it.phone }

    fun loadPhones(): List<MasterPassPhone> {
        // If there is no stored value the default is an empty list, and a null result also gives
        // an empty list.
        return preferences.readJson("key", object : TypeToken<ArrayList<MasterPassPhone>>() {}.type, listOf<MasterPassPhone>())
            ?.sortedWith(LastUsedComparator()) ?: listOf()
    }

    fun savePhone(phone: String) {
        val item = MasterPassPhone(phone, System.currentTimeMillis())
        val list = loadPhones()
        // A repeated number is removed before the new entry is appended, so each phone is stored
        // once. Saving a number that is already stored moves it to the newest position.
        val newList = (list.firstOrNull { it.phone == phone }?.let { list.toMutableList().apply { remove(it) } } ?: list) +
                item

        val builder = ArrayList(newList)
        preferences.edit {
            putString("key", JsonConverter.instance.toJson(builder))
        }
    }
}
