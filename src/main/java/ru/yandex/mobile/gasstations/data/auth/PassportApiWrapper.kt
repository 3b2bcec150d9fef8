package ru.yandex.mobile.gasstations.data.auth

import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.PassportAccountType
import com.yandex.passport.api.b_2
import com.yandex.passport.api.d_2
import com.yandex.passport.api.g_2
import com.yandex.passport.api.p_2
import com.yandex.passport.api.r0_2
import com.yandex.passport.api.w_2

/**
 * Each method forwards its arguments to api as they are and returns its result unchanged.
 */
class PassportApiWrapper(
    private val api: b_2,
    private var environment: KPassportEnvironment,
) {

    companion object {
        private val accountTypes = arrayOf(
            PassportAccountType.MAILISH,
            PassportAccountType.SOCIAL,
            PassportAccountType.PHONISH,
            PassportAccountType.PDD,
            PassportAccountType.MUSIC_PHONISH,
            PassportAccountType.LITE,
            PassportAccountType.PORTAL
        )
    }

    suspend fun dropToken(token: String) {
        api.e(token)
    }

    /**
     * A successful Result may still hold null.
     */
    suspend fun getAccount(uid: r0_2): Result<g_2?> = api.l(uid)

    suspend fun getAuthorizedUrl(block: p_2.a_2.() -> Unit): Result<String> = api.c(block)

    /**
     * The two getToken overloads call different api methods.
     */
    suspend fun getToken(uid: r0_2, options: w_2): Result<d_2> = api.b(uid, options)

    suspend fun getToken(uid: r0_2): Result<d_2> = api.k(uid)
}
