package com.yandex.passport.internal.ui.social.authenticators

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.yandex.passport.api.PassportLoginAction
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.entities.Code
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.ui.domik.base.BaseDomikViewModel
import com.yandex.passport.internal.usecase.authorize.AuthorizeByCodeUseCase
import kotlinx.coroutines.launch

/**
 * Signs in through a social network's page in the browser: the page hands the app's social scheme
 * a code, which is exchanged for the account's master token; the account then ends the sign-in.
 */
internal class BrowserAuthSocialViewModel(
    val loginProperties: LoginProperties,
    val authorizeByCodeUseCase: AuthorizeByCodeUseCase,
    private val domikRouter: DomikRouter,
) : BaseDomikViewModel() {

    /** The PKCE verifier of the code; the page is opened without a challenge, so there is none. */
    val codeVerifier: String? = null

    /** The page came back to [uri]; the code it carries signs the account in. */
    fun onBrowserResult(uri: Uri) {
        val code = uri.getQueryParameter("code") ?: return
        isLoading.value = true
        viewModelScope.launch { onBrowserSuccess(code) }
    }

    fun onSuccess(account: MasterAccount) =
        domikRouter.finishAuth(AuthTrack.create(loginProperties, null), DomikResult.create(account, null, PassportLoginAction.SOCIAL))

    fun onFailure(throwable: Throwable) {
        isLoading.value = false
        errors.value = errorMapper.map(throwable)
    }
}

/**
 * The failure branch runs first, so getOrThrow in the other branch is reached only when there is
 * no exception.
 */
private suspend fun BrowserAuthSocialViewModel.onBrowserSuccess(codeValue: String) {
  val eventCode = Code(loginProperties.filter.primaryEnvironment, codeValue, 600)
  // Read once so this exact verifier is sent with the code.
  val codeVerifier = this.codeVerifier
  val analyticsFromValue =
    AnalyticsFromValue.SOCIAL_BROWSER.toAnalyticsFromValue(loginProperties.source)
  val result = authorizeByCodeUseCase.execute(
    AuthorizeByCodeUseCase.Params(eventCode, codeVerifier, analyticsFromValue)
  )
  result.exceptionOrNull()?.let { exception ->
    onFailure(exception)
  } ?: run {
    onSuccess(result.getOrThrow())
  }
}
