package com.yandex.passport.internal.di.component

import android.content.Context
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.common.Clock
import com.yandex.passport.internal.account.LoginController
import com.yandex.passport.internal.helper.DomikLoginHelper
import com.yandex.passport.internal.network.backend.requests.RegisterPhonishRequest
import com.yandex.passport.internal.usecase.RegisterPhonishUseCase
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.core.accounts.AccountsRepository
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.flags.Features
import com.yandex.passport.internal.flags.FlagRepository
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.requester.ImageLoadingClient
import com.yandex.passport.internal.network.backend.requests.AuthorizeByPasswordRequest
import com.yandex.passport.internal.network.backend.requests.AuthorizeByXTokenRequest
import com.yandex.passport.internal.network.backend.requests.GetClientTokenByMasterTokenRequest
import com.yandex.passport.internal.network.client.ClientChooser
import com.yandex.passport.internal.properties.PassportProperties
import com.yandex.passport.internal.report.reporters.AuthorizationReporter
import com.yandex.passport.internal.report.reporters.BackendReporter
import com.yandex.passport.internal.report.reporters.EventReporter
import com.yandex.passport.internal.ui.challenge.ChallengeComponent
import com.yandex.passport.internal.ui.challenge.changecurrent.SetCurrentAccountActivityModule
import com.yandex.passport.internal.ui.challenge.logout.LogoutModule

/** What the SDK's screens and calls share in this process; made once by [PassportInitialization]. */
class PassportProcessGlobalComponent(val applicationContext: Context, val properties: PassportProperties) {

    val accountsRepository = AccountsRepository(applicationContext)
    val clientChooser = ClientChooser(applicationContext)
    private val dispatchers = CoroutineDispatchers()
    private val okHttpRequestUseCase = RetryingOkHttpUseCase(clientChooser.okHttpClient)
    private val backendReporter = BackendReporter(EventReporter())
    private val requestCreator = RequestCreator(applicationContext)
    private val commonBackendQuery = CommonBackendQuery(applicationContext)
    private val authorizationReporter = AuthorizationReporter(EventReporter())
    private val authorizeByPasswordRequest = AuthorizeByPasswordRequest(
        dispatchers, okHttpRequestUseCase, backendReporter,
        AuthorizeByPasswordRequest.ResultTransformer(authorizationReporter),
        AuthorizeByPasswordRequest.RequestFactory(requestCreator, commonBackendQuery),
        authorizationReporter,
    )
    val loginController = LoginController(
        properties,
        clientChooser,
        accountsRepository,
        GetClientTokenByMasterTokenRequest(
            dispatchers, okHttpRequestUseCase, backendReporter,
            GetClientTokenByMasterTokenRequest.ResponseTransformer(),
            GetClientTokenByMasterTokenRequest.ResultTransformer(),
            GetClientTokenByMasterTokenRequest.RequestFactory(requestCreator, commonBackendQuery),
        ),
        authorizeByPasswordRequest,
        AuthorizeByXTokenRequest(
            dispatchers, okHttpRequestUseCase, backendReporter,
            AuthorizeByXTokenRequest.RequestFactory(requestCreator, commonBackendQuery),
        ),
    )
    val domikLoginHelper = DomikLoginHelper(
        clientChooser, properties, loginController, authorizeByPasswordRequest,
        RegisterPhonishUseCase(
            dispatchers,
            RegisterPhonishRequest(
                dispatchers, okHttpRequestUseCase, backendReporter,
                RegisterPhonishRequest.ResponseTransformer(Clock()),
                RegisterPhonishRequest.RequestFactory(requestCreator, commonBackendQuery),
            ),
        ),
    )
    internal val accountsRetriever = AccountsRetriever(accountsRepository)
    val flagRepository = FlagRepository()
    val statefulReporter = DomikStatefulReporter()
    val imageLoadingClient = ImageLoadingClient(clientChooser.okHttpClient)
    val features = Features(flagRepository)

    fun createLogoutActivityComponent(module: LogoutModule) = ChallengeComponent(this, module.arguments)

    fun createSetCurrentAccountActivityComponent(module: SetCurrentAccountActivityModule) = ChallengeComponent(this, module.arguments)
}
