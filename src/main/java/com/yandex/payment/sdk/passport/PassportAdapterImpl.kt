/*
 * Adapts the passport library to the PassportAdapter interface. It can make a token provider, read
 * a uid from a login result intent, drop a token and build a login intent. Each method gets the
 * library instance from the context, and casts it to g_2 where it needs calls beyond the public
 * type. The useTestPassport flag picks between Passport.c and Passport.a in both the token
 * provider and the login filter.
 */
package com.yandex.payment.sdk.passport

import adapter.ClientCredentials
import adapter.PassportAdapter
import android.content.Context
import android.content.Intent
import com.yandex.passport.api.Passport
import com.yandex.passport.api.exception.PassportAccountNotAuthorizedException
import com.yandex.passport.api.r0_2
import com.yandex.passport.api.w_2
import com.yandex.passport.internal.entities.ClientToken
import com.yandex.passport.internal.entities.Filter
import com.yandex.passport.internal.entities.TurboAuthParams
import com.yandex.passport.internal.impl.g_2
import com.yandex.passport.internal.methods.requester.requestMethodBlocking
import com.yandex.passport.internal.methods.w0_2
import com.yandex.passport.internal.properties.LoginProperties

internal class PassportAdapterImpl() : PassportAdapter {
    /**
     * The library instance is fetched once, when the provider is made, and every call to the
     * returned lambda reuses it. The environment is worked out again on each call from the
     * captured flag. The lambda returns the a property of the ClientToken that the try expression
     * yields.
     */
    override fun getTokenProvider(context: Context, useTestPassport: Boolean): (Long, ClientCredentials) -> String {
        val passport = Passport.a(context)
        return { userUid, credentials ->
            try {
                val environment = if (useTestPassport) Passport.c else Passport.a
                val uid =
                    r0_2.a_2.a.a(environment, userUid)

                val authRequest = w_2.a_2.a.a(credentials.clientId, credentials.clientSecret)

                (passport as g_2).a(
                    uid,
                    authRequest,
                ) as ClientToken
            } catch (e: PassportAccountNotAuthorizedException) {
                // Only the not-authorized exception is converted, and its message is kept. Every
                // other exception leaves the lambda unchanged.
                throw PassportAccountNotAuthorizedExceptionAdapter(e.message)
            }.a
        }
    }

    override fun getUid(loginIntent: Intent): Long {
        return com.yandex.passport.internal.entities.b_2.e_3.a(loginIntent.extras)
            .b.b
    }

    override fun dropToken(context: Context, token: String) {
        val passport = Passport.a(context) as g_2
        passport.m()
        try {
            // A blank token does not skip the request: b is called with "dropToken" and 0L, and
            // the request below still runs with that token.
            if (token.isBlank()) {
                passport.b("dropToken", 0L)
            }
            passport.d.requestMethodBlocking(w0_2.n_2(ClientToken(token, "")))
        } catch (e: RuntimeException) {
            passport.n(e)
            throw e
        }
    }

    override fun createLoginIntent(
        context: Context,
        userUid: String?,
        clientId: String?,
        redirectUrl: String?,
        oauthVerificationCode: String?,
        useTestPassport: Boolean,
    ): Intent {
        // run returns the result of d(), so filter holds what d() builds after h(...) has been
        // applied.
        val filter = Filter.a_2().run {
            h(if (useTestPassport) Passport.c else Passport.a)
            d()
        }

        val loginProperties = LoginProperties.a_2().run {
            // Each of the four nullable strings goes through xf.a_2.W before it is wrapped. The
            // outer TurboAuthParams wraps the inner one.
            s = TurboAuthParams(
                TurboAuthParams(
                    xf.a_2.W(userUid),
                    xf.a_2.W(clientId),
                    xf.a_2.W(redirectUrl),
                    xf.a_2.W(oauthVerificationCode),
                )
            )
            p(filter)

            b()
        }

        return (Passport.a(context) as g_2).e_3.b(
            context,
            loginProperties,
        )
    }
}
