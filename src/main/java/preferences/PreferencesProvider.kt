/*
 * Supplies the SDK's SharedPreferences through a single call.
 */
package preferences

import android.content.SharedPreferences

/** The SDK's preferences. */
fun interface PreferencesProvider {
    fun getPreferences(): SharedPreferences
}
