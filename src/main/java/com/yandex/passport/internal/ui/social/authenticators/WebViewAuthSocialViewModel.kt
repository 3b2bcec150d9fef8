/*
 * Exchanges the web page's cookie for an account through the cookie use case, tagged with web-view
 * analytics and the provider code.
 */
package com.yandex.passport.internal.ui.social.authenticators

import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.entities.Cookie
import com.yandex.passport.internal.usecase.authorize.AuthByCookieUseCase

private suspend fun WebViewAuthSocialViewModel.onWebSuccess(cookie: Cookie) {
  val result = authByCookieUseCase.execute(
    AuthByCookieUseCase.AuthByCookieParams(
      cookie,
      AnalyticsFromValue.SOCIAL_WEBVIEW.withAnalyticsData(loginProperties.analyticsData),
      socialConfiguration.providerCode
    )
  )
  if (result.isSuccess) {
    onSuccess(result.getOrThrow())
  }
  // A result is either a success or a failure, so exactly one of onSuccess and onFailure runs.
  result.exceptionOrNull()?.let { throwable ->
    onFailure(throwable)
  }
}
