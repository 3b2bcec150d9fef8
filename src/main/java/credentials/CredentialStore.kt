package credentials

import android.content.SharedPreferences
import com.google.gson.Gson
import ru.yandex.mobile.gasstations.services.settings.UserCredential

/**
 * The signed-in user's credential, kept as JSON under "user_data"; null when nobody is signed in
 * or the stored value cannot be read.
 */
class CredentialStore(val sharedPreferences: SharedPreferences) {

    fun getCredential(): UserCredential? =
        sharedPreferences.getString(KEY_USER_DATA, null)?.let {
            runCatching { Gson().fromJson(it, UserCredential::class.java) }.getOrNull()
        }

    fun clear() {
        sharedPreferences.edit().remove(KEY_USER_DATA).apply()
    }

    private companion object {
        const val KEY_USER_DATA = "user_data"
    }
}
