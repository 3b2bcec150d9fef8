package auth

import android.content.Context
import androidx.preference.PreferenceManager
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.PassportEnvironment
import ru.yandex.mobile.gasstations.R

/**
 * The sign-in backend follows the developer settings' server choice (key_api): the testing and
 * debug servers sign in on the testing backend, every other choice on production.
 */
class PassportEnvironmentProvider(private val context: Context) {

    fun getPassportEnv(): KPassportEnvironment =
        when (PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_api), null)) {
            "Testing", "Debug" -> KPassportEnvironment.TESTING
            else -> KPassportEnvironment.PRODUCTION
        }

    fun get(): PassportEnvironment = getPassportEnv().passportEnvironment
}
