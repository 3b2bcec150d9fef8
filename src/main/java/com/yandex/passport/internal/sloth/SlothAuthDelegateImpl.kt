/*
 * Adapts the sloth auth callback to the cookie login use case. It builds a Cookie from the sloth
 * parameters, tags the request as sloth cookie auth, and returns the use case's Result unchanged.
 */
package com.yandex.passport.internal.sloth

import com.yandex.passport.common.account.Account2
import com.yandex.passport.common.account.AccountUtils
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.entities.Cookie
import com.yandex.passport.internal.usecase.authorize.AuthByCookieUseCase
import com.yandex.passport.sloth.data.SlothParams2
import com.yandex.passport.sloth.dependencies.SlothAuthDelegate

internal class SlothAuthDelegateImpl(
    private val authByCookieUseCase: AuthByCookieUseCase
) : SlothAuthDelegate {
    override suspend fun authorizeByCookie(
        params: SlothParams2,
        socialCode: String,
        account: AccountUtils?
    ): Result<Account2> {
        // The sloth environment is converted with environment() before it goes into the Cookie.
        val cookie = Cookie(
            environment = params.environment.environment(),
            value = params.value,
            expires = params.expires
        )
        // reloginUid stays null when no account is passed.
        val param = AuthByCookieUseCase.AuthByCookieParams(
            cookie = cookie,
            analyticsFromValue = AnalyticsFromValue.SLOTH_AUTH_BY_COOKIE,
            socialCode = socialCode,
            reloginUid = account?.uid
        )
        return authByCookieUseCase.execute(param)
    }
}
