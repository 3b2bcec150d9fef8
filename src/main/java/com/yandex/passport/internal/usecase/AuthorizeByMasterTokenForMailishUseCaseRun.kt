/*
 * Signs in with a master token for a mailish account. It fetches the account, rejects non-mailish
 * accounts outside the testing environment, then reports a login to analytics and returns the
 * account. If the fetch fails, neither the check nor the report runs.
 */
package com.yandex.passport.internal.usecase

import com.yandex.passport.common.exception.InvalidTokenException
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.analytics.AnalyticsFromValue

internal suspend fun AuthorizeByMasterTokenForMailishUseCase.authorizeByMasterTokenForMailish(
    params: AuthorizeByMasterTokenForMailishUseCase.Params
): Result<ModernAccount> {
    // The same value labels both the fetch request and the login report.
    val analyticsFromValue = AnalyticsFromValue.AUTHORIZE_BY_MASTER_TOKEN_FOR_MAILISH
    return fetchMasterAccountUseCase.execute(
        FetchMasterAccountUseCase.Params(
            params.environment,
            params.masterToken,
            null,
            analyticsFromValue,
            null
        )
    ).map { modernAccount ->
        if (!modernAccount.isMailish && params.environment != Environment.TESTING) {
            // The throw happens inside map rather than mapCatching, so the InvalidTokenException
            // propagates out of the call instead of becoming a failed Result. In
            // Environment.TESTING every account passes this check.
            throw InvalidTokenException("Invalid token: \"mailish\" accounts only")
        } else modernAccount
    }.map { modernAccount ->
        analyticsReporter.reportLogin(
            modernAccount,
            analyticsFromValue.value,
            true
        )
        modernAccount
    }
}
