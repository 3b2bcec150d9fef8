package mainproviders

import android.content.SharedPreferences

/** Where the products screen keeps which permissions it asked for. */
fun interface MainScreenPermissionPreferencesProvider {
    fun getPreferences(): SharedPreferences
}

/** Whether the products screen asks for the notifications permission. */
fun interface MainScreenPushNotificationsProvider {
    fun isPermissionRequestNeeded(): Boolean
}
