package com.yandex.passport.internal.ui.social.authenticators

import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.entities.Code
import com.yandex.passport.internal.usecase.authorize.AuthorizeByCodeUseCase

/**
 * The failure branch runs first, so getOrThrow in the other branch is reached only when there is
 * no exception.
 */
private suspend fun BrowserAuthSocialViewModel.onBrowserSuccess(codeValue: String) {
  val eventCode = Code(loginProperties.filter.environment, codeValue, 600)
  // Read once so this exact verifier is sent with the code.
  val codeVerifier = this.codeVerifier
  val analyticsFromValue =
    AnalyticsFromValue.SOCIAL_BROWSER.withAnalyticsData(loginProperties.analyticsData)
  val result = authorizeByCodeUseCase.execute(
    AuthorizeByCodeUseCase.AuthorizeByCodeParams(eventCode, codeVerifier, analyticsFromValue)
  )
  result.exceptionOrNull()?.let { exception ->
    onFailure(exception)
  } ?: run {
    onSuccess(result.getOrThrow())
  }
}
