package com.yandex.passport.internal.di.component

import android.content.Context
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.common.network.RetryingOkHttpUseCase
import com.yandex.passport.internal.account.LoginController
import com.yandex.passport.internal.core.accounts.AccountsRepository
import com.yandex.passport.internal.core.accounts.AccountsRetriever
import com.yandex.passport.internal.flags.Features
import com.yandex.passport.internal.flags.FlagRepository
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.backend.requests.AuthorizeByPasswordRequest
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
    private val getClientTokenByMasterTokenRequest = GetClientTokenByMasterTokenRequest(
        CoroutineDispatchers(),
        RetryingOkHttpUseCase(clientChooser.okHttpClient),
        BackendReporter(EventReporter()),
        GetClientTokenByMasterTokenRequest.ResponseTransformer(),
        GetClientTokenByMasterTokenRequest.ResultTransformer(),
        GetClientTokenByMasterTokenRequest.RequestFactory(RequestCreator(applicationContext), CommonBackendQuery(applicationContext)),
    )
    private val authorizeByPasswordRequest = AuthorizationReporter(EventReporter()).let { reporter ->
        AuthorizeByPasswordRequest(
            CoroutineDispatchers(),
            RetryingOkHttpUseCase(clientChooser.okHttpClient),
            BackendReporter(EventReporter()),
            AuthorizeByPasswordRequest.ResultTransformer(reporter),
            AuthorizeByPasswordRequest.RequestFactory(RequestCreator(applicationContext), CommonBackendQuery(applicationContext)),
            reporter,
        )
    }
    val loginController = LoginController(properties, clientChooser, accountsRepository, getClientTokenByMasterTokenRequest, authorizeByPasswordRequest)
    internal val accountsRetriever = AccountsRetriever(accountsRepository)
    val flagRepository = FlagRepository()
    val features = Features(flagRepository)

    fun createLogoutActivityComponent(module: LogoutModule) = ChallengeComponent(this, module.arguments)

    fun createSetCurrentAccountActivityComponent(module: SetCurrentAccountActivityModule) = ChallengeComponent(this, module.arguments)
}
