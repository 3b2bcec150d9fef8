package authorization

import android.content.Context
import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.Passport
import com.yandex.passport.api.PassportUid

/** Makes links that sign an account of [environment] in through the sign-in SDK and go on to a page. */
internal class AuthorizationRepository(private val context: Context, private val environment: KPassportEnvironment) {

    suspend fun createAuthorizationUrl(yandexUid: Long, targetUrl: String): Result<String> =
        Passport.createPassportApi(context).getAuthorizationUrl {
            setUid(PassportUid.Factory.from(environment, yandexUid))
            setReturnUrl(targetUrl)
            setTld("ru")
        }
}
