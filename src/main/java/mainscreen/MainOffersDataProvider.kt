package mainscreen

import android.content.Context
import java.util.UUID

/**
 * The host app's version and this installation's id, which the products screen's request carries. The id is made on
 * first use and kept in the SDK's preferences.
 */
class MainOffersDataProvider(private val context: Context) {

    fun getAppVersion(): String? = context.packageManager.getPackageInfo(context.packageName, 0).versionName

    fun getAppInstallId(): String? {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        return preferences.getString(KEY_INSTALL_ID, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY_INSTALL_ID, it).apply() }
    }

    private companion object {
        const val PREFERENCES = "bank_sdk_main_screen"
        const val KEY_INSTALL_ID = "app_install_id"
    }
}
