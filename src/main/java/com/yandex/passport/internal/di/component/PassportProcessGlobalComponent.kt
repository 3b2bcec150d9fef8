/*
 * Builds by hand, once per process, the graph of backend requests, use cases, performers and
 * reporters that the SDK's screens and methods use. Properties are made in the order they are
 * declared, so each may only use properties declared above it; moving one below a user would hand
 * that user an unset value. Each backend request built here shares one dispatcher set, one
 * retrying OkHttp use case, one BackendReporter, and one RequestCreator with its
 * CommonBackendQuery. Every user of the account store wraps the one AccountsRepository. Requests
 * feed use cases, which feed the performers and the sign-in view models; the create and new
 * functions make fresh objects on each call.
 */
package com.yandex.passport.internal.di.component

import com.yandex.passport.internal.upgrader.AccountUpgradeLaunchUseCase
import com.yandex.passport.internal.upgrader.AccountUpgradeRefuseUseCase
import com.yandex.passport.internal.upgrader.AccountUpgradeSuccessUseCase
import com.yandex.passport.internal.upgrader.GetUpgradeUrlUseCase
import com.yandex.passport.internal.upgrader.GetUpgradeStatusUseCase
import com.yandex.passport.internal.upgrader.StashUpdater
import com.yandex.passport.internal.methods.performer.GetAccountUpgradeStatusPerformer
import com.yandex.passport.internal.methods.performer.GetLinkageStatePerformer
import com.yandex.passport.internal.methods.performer.PerformSyncPerformer
import com.yandex.passport.internal.methods.performer.SetUidsForPushSubscriptionPerformer
import com.yandex.passport.internal.methods.performer.UidProvider
import com.yandex.passport.internal.methods.performer.UidsStorage
import com.yandex.passport.internal.helper.PersonProfileHelper
import com.yandex.passport.internal.helper.SyncHelper
import com.yandex.passport.internal.storage.PreferenceStorage
import com.yandex.passport.internal.report.reporters.ReporterBase
import com.yandex.passport.internal.push.GreatAgainPushSubscriptionManager
import com.yandex.passport.internal.network.backend.requests.PushSubscribeRequest
import com.yandex.passport.internal.network.backend.requests.PushUnsubscribeRequest
import dagger.Lazy
import com.yandex.passport.internal.network.backend.requests.CheckLinkageRequest
import com.yandex.passport.internal.upgrader.UpgradePostponements
import com.yandex.passport.internal.network.backend.requests.CompleteStatusRequest
import com.yandex.passport.internal.report.reporters.AccountUpgradeReporter
import com.yandex.passport.internal.features.AccountUpgradeFeature
import com.yandex.passport.internal.sloth.SlothDependenciesFactory
import com.yandex.passport.internal.sloth.SlothWebCardPerformConfiguration
import com.yandex.passport.internal.sloth.performers.webcard.BeginChangePasswordFlowCommandPerformer
import com.yandex.passport.internal.sloth.performers.webcard.SetPopupSizeCommandPerformer
import com.yandex.passport.internal.sloth.performers.webcard.WebCardEventSender
import com.yandex.passport.internal.ui.sloth.webcard.WebCardSlothComponent
import com.yandex.passport.internal.ui.sloth.webcard.WebCardSlothModule
import com.yandex.passport.internal.usecase.ChangePasswordUseCase
import com.yandex.passport.sloth.command.forParams
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.internal.sloth.SlothStandalonePerformConfiguration
import com.yandex.passport.internal.sloth.SlothUserMenuPerformConfiguration
import com.yandex.passport.internal.sloth.performers.usermenu.FinishWithItemCommandPerformer
import com.yandex.passport.internal.sloth.performers.usermenu.UserMenuEventSender
import com.yandex.passport.internal.ui.sloth.menu.UserMenuActivityComponent
import com.yandex.passport.internal.ui.sloth.menu.UserMenuComponentParams
import com.yandex.passport.sloth.command.SlothMethod
import com.yandex.passport.internal.ui.sloth.authsdk.AuthSdkSlothComponent
import com.yandex.passport.internal.ui.sloth.authsdk.AuthSdkSlothComponentArgs
import com.yandex.passport.internal.ui.sloth.StandaloneSlothComponent
import com.yandex.passport.internal.ui.sloth.StandaloneSlothModule
import com.yandex.passport.internal.network.backend.requests.LoginSuggestionsRequest
import com.yandex.passport.internal.network.backend.requests.MagicLinkStatusRequest
import com.yandex.passport.internal.network.backend.requests.LoginValidationRequest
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
import com.yandex.passport.internal.core.accounts.AccountsSaver
import com.yandex.passport.common.common.ApplicationDetailsProvider
import com.yandex.passport.internal.ContextUtils
import com.yandex.passport.internal.network.backend.requests.CountrySuggestionRequest
import com.yandex.passport.internal.network.backend.requests.SmsCodeSendingRequest
import com.yandex.passport.internal.network.backend.requests.SmsCodeVerificationRequest
import com.yandex.passport.internal.network.backend.requests.SuggestedLanguageRequest
import com.yandex.passport.internal.report.reporters.SuggestedLanguageReporter
import com.yandex.passport.internal.ui.ErrorMapper
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.usecase.CountrySuggestionUseCase
import com.yandex.passport.internal.usecase.RequestSmsUseCase
import com.yandex.passport.internal.usecase.SmsCodeSendingUseCase
import com.yandex.passport.internal.usecase.SuggestedLanguageUseCase
import com.yandex.passport.internal.core.accounts.AccountsUpdater
import com.yandex.passport.common.ui.lang.UiLanguageProvider
import com.yandex.passport.internal.analytics.AnalyticsTracker
import com.yandex.passport.internal.credentials.MasterCredentialsProvider
import com.yandex.passport.internal.database.DatabaseHelper
import com.yandex.passport.internal.features.MegaUserInfoFeature
import com.yandex.passport.internal.network.backend.requests.GetUserInfoRequest
import com.yandex.passport.internal.network.backend.requests.token.GetMasterTokenByCookieRequest
import com.yandex.passport.internal.report.reporters.AuthReporter
import com.yandex.passport.internal.usecase.FetchAndSaveMasterAccountUseCase
import com.yandex.passport.internal.usecase.FetchMasterAccountUseCase
import com.yandex.passport.internal.usecase.GetAllUserInfoUseCase
import com.yandex.passport.internal.usecase.UsingMasterTokenRequestUseCase
import com.yandex.passport.internal.usecase.authorize.AuthByCookieUseCase
import com.yandex.passport.internal.usecase.authorize.AuthorizeByCodeUseCase
import com.yandex.passport.internal.usecase.authorize.AuthorizeByTrackIdUseCase
import com.yandex.passport.internal.methods.performer.AuthorizeByTrackIdPerformer
import com.yandex.passport.internal.methods.performer.ErrorReporter
import com.yandex.passport.internal.network.backend.requests.token.GetMasterTokenByTrackIdRequest
import com.yandex.passport.internal.network.backend.requests.token.GetMasterTokenByCodeRequest
import com.yandex.passport.internal.flags.Features
import com.yandex.passport.internal.flags.FlagRepository
import com.yandex.passport.internal.network.CommonBackendQuery
import com.yandex.passport.internal.network.RequestCreator
import com.yandex.passport.internal.network.requester.ImageLoadingClient
import com.yandex.passport.internal.network.backend.requests.AuthorizeByPasswordRequest
import com.yandex.passport.internal.network.backend.requests.AuthorizeByXTokenRequest
import com.yandex.passport.internal.network.BaseUrlDispatcher
import com.yandex.passport.internal.ui.challenge.delete.DeleteForeverActivityModule
import com.yandex.passport.internal.ui.challenge.delete.DeleteForeverComponent
import com.yandex.passport.internal.ui.challenge.delete.DeleteForeverWebCaseFactory
import com.yandex.passport.internal.usecase.GetAuthorizationUrlUseCase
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

    /**
     * The one store of the process. The login controller, savers, updaters, retriever, deletion
     * and password change below all wrap it, so its synchronized methods lock a single object.
     */
    val accountsRepository = AccountsRepository(applicationContext)
    /**
     * Its okHttpClient serves both the backend requests and image loading.
     */
    val clientChooser = ClientChooser(applicationContext)
    /**
     * Passed to every request and use case built here.
     */
    private val dispatchers = CoroutineDispatchers()
    /**
     * One retrying runner shared by every backend request below.
     */
    private val okHttpRequestUseCase = RetryingOkHttpUseCase(clientChooser.okHttpClient)
    /**
     * Each reporter built here wraps its own new EventReporter.
     */
    private val backendReporter = BackendReporter(EventReporter())
    /**
     * Shared, with commonBackendQuery, by each RequestFactory below.
     */
    private val requestCreator = RequestCreator(applicationContext)
    private val commonBackendQuery = CommonBackendQuery(applicationContext)
    /**
     * Passed twice to the password request: once to its result transformer and once to the request
     * itself.
     */
    private val authorizationReporter = AuthorizationReporter(EventReporter())
    /**
     * One instance, used by both loginController and domikLoginHelper.
     */
    private val authorizeByPasswordRequest = AuthorizeByPasswordRequest(
        dispatchers, okHttpRequestUseCase, backendReporter,
        AuthorizeByPasswordRequest.ResultTransformer(authorizationReporter),
        AuthorizeByPasswordRequest.RequestFactory(requestCreator, commonBackendQuery),
        authorizationReporter,
    )
    /**
     * Gets its own client token request and its own AuthorizeByXTokenRequest; the password change
     * below builds a separate AuthorizeByXTokenRequest.
     */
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
    /**
     * Wraps loginController and the shared password request. Phonish registration goes through its
     * own use case and request, whose response transformer holds a new Clock.
     */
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
    /**
     * Reads the store as account snapshots for the account fetch, upgrade, linkage, sync, push and
     * phone binding parts below.
     */
    internal val accountsRetriever = AccountsRetriever(accountsRepository)
    /**
     * Shared by features and by the MegaUserInfoFeature given to the account fetch.
     */
    val flagRepository = FlagRepository()
    /**
     * The single stateful reporter of the process; every DomikComponent takes this instance.
     */
    val statefulReporter = DomikStatefulReporter()
    /**
     * Uses the same OkHttp client as the backend requests, but not the retrying runner.
     */
    val imageLoadingClient = ImageLoadingClient(clientChooser.okHttpClient)
    /**
     * Built over the shared flag repository.
     */
    val features = Features(flagRepository)
    /**
     * Shared by the account fetch, the cookie sign-in and the track id sign-in.
     */
    private val authReporter = AuthReporter(EventReporter())

    /**
     * Shared by the account fetch, the language suggestion and the delete page.
     */
    private val uiLanguageProvider = UiLanguageProvider(applicationContext)
    /**
     * Throws PassportCredentialsNotFoundException for an environment the properties hold no
     * credentials for. The cookie, code, track id and linkage paths all depend on it.
     */
    private val masterCredentialsProvider = MasterCredentialsProvider(properties)
    /**
     * Wraps the SMS sending request together with application details read from the context.
     */
    private val smsCodeSendingUseCase = SmsCodeSendingUseCase(
        dispatchers,
        SmsCodeSendingRequest(dispatchers, okHttpRequestUseCase, backendReporter, SmsCodeSendingRequest.RequestFactory(requestCreator, commonBackendQuery)),
        ApplicationDetailsProvider(applicationContext),
    )
    /**
     * One instance, reused by each RequestSmsUseCase from newRequestSmsUseCase and by the phone
     * binding helper.
     */
    private val suggestedLanguageUseCase = SuggestedLanguageUseCase(
        dispatchers,
        uiLanguageProvider,
        SuggestedLanguageRequest(dispatchers, okHttpRequestUseCase, backendReporter, SuggestedLanguageRequest.RequestFactory(requestCreator, commonBackendQuery)),
        SuggestedLanguageReporter(EventReporter()),
    )
    /**
     * Shared in the same way as the language suggestion: by each RequestSmsUseCase and by the
     * phone binding helper.
     */
    private val countrySuggestionUseCase = CountrySuggestionUseCase(
        dispatchers,
        CountrySuggestionRequest(dispatchers, okHttpRequestUseCase, backendReporter, CountrySuggestionRequest.RequestFactory(requestCreator, commonBackendQuery)),
    )

    /** Has the backend check the SMS code typed for a track. */
    val smsCodeVerificationRequest = SmsCodeVerificationRequest(
        dispatchers, okHttpRequestUseCase, backendReporter, SmsCodeVerificationRequest.ResultTransformer(),
        SmsCodeVerificationRequest.RequestFactory(requestCreator, commonBackendQuery),
    )

    /** Asks the backend for logins a registration may take. */
    val loginSuggestionsRequest = LoginSuggestionsRequest(
        dispatchers, okHttpRequestUseCase, backendReporter, LoginSuggestionsRequest.ResultTransformer(),
        LoginSuggestionsRequest.RequestFactory(requestCreator, commonBackendQuery),
    )

    /** Asks the backend whether a login may be registered. */
    val loginValidationRequest = LoginValidationRequest(
        dispatchers, okHttpRequestUseCase, backendReporter, LoginValidationRequest.ResultTransformer(),
        LoginValidationRequest.RequestFactory(requestCreator, commonBackendQuery),
    )

    /** Asks the backend whether the sign-in link mailed for a track was opened. */
    val magicLinkStatusRequest = MagicLinkStatusRequest(
        dispatchers, okHttpRequestUseCase, backendReporter, MagicLinkStatusRequest.ResultTransformer(),
        MagicLinkStatusRequest.RequestFactory(requestCreator, commonBackendQuery),
    )

    /** Asks the backend for an SMS code for a track of type [T], in the language and country it suggests. */
    internal fun <T : BaseTrack> newRequestSmsUseCase() = RequestSmsUseCase<T>(
        smsCodeSendingUseCase, ContextUtils(applicationContext), ErrorMapper(), suggestedLanguageUseCase, countrySuggestionUseCase, dispatchers,
    )

    /** Fetches an account with its master token and keeps it on the device. */
    internal val fetchAndSaveMasterAccountUseCase = FetchAndSaveMasterAccountUseCase(
        dispatchers,
        FetchMasterAccountUseCase(
            dispatchers,
            GetAllUserInfoUseCase(
                dispatchers,
                GetUserInfoRequest(
                    dispatchers, okHttpRequestUseCase, backendReporter,
                    GetUserInfoRequest.ResponseTransformer(Clock()),
                    GetUserInfoRequest.ResultTransformer(),
                    GetUserInfoRequest.RequestFactory(requestCreator, commonBackendQuery),
                    UsingMasterTokenRequestUseCase(dispatchers),
                ),
            ),
            authReporter,
            MegaUserInfoFeature(flagRepository),
            DatabaseHelper(applicationContext),
            uiLanguageProvider,
            AccountsUpdater(accountsRepository),
            accountsRetriever,
        ),
        AccountsSaver(accountsRepository),
    )

    /** Signs in with a web session's cookie: the master token for it, then the account fetched and kept. */
    internal val authByCookieUseCase = AuthByCookieUseCase(
        dispatchers,
        fetchAndSaveMasterAccountUseCase,
        GetMasterTokenByCookieRequest(
            dispatchers, okHttpRequestUseCase, backendReporter,
            GetMasterTokenByCookieRequest.ResponseTransformer(),
            GetMasterTokenByCookieRequest.ResultTransformer(AnalyticsTracker()),
            GetMasterTokenByCookieRequest.RequestFactory(requestCreator, commonBackendQuery, masterCredentialsProvider),
        ),
        authReporter,
    )

    /** Signs in with the code a social network's page hands back: the master token for it, then the account fetched and kept. */
    internal val authorizeByCodeUseCase = AuthorizeByCodeUseCase(
        dispatchers,
        fetchAndSaveMasterAccountUseCase,
        GetMasterTokenByCodeRequest(
            dispatchers, okHttpRequestUseCase, backendReporter,
            GetMasterTokenByCodeRequest.ResponseTransformer(),
            GetMasterTokenByCodeRequest.ResultTransformer(),
            GetMasterTokenByCodeRequest.RequestFactory(requestCreator, commonBackendQuery),
        ),
        masterCredentialsProvider,
    )

    /** Signs in the account a track was left with: by a sign-in elsewhere, or by its phone's SMS code. */
    internal val authorizeByTrackIdUseCase = AuthorizeByTrackIdUseCase(
        dispatchers,
        fetchAndSaveMasterAccountUseCase,
        GetMasterTokenByTrackIdRequest(
            dispatchers, okHttpRequestUseCase, backendReporter,
            GetMasterTokenByTrackIdRequest.MasterTokenTransformer(),
            GetMasterTokenByTrackIdRequest.RequestFactory(requestCreator, commonBackendQuery, masterCredentialsProvider),
        ),
        authReporter,
    )

    /** Performs that sign-in for applications that call the method. */
    internal val authorizeByTrackIdPerformer = AuthorizeByTrackIdPerformer(
        authorizeByTrackIdUseCase,
        ErrorReporter(),
    )

    /**
     * Logout and account switching each get a new ChallengeComponent per call, built from their
     * module's arguments.
     */
    fun createLogoutActivityComponent(module: LogoutModule) = ChallengeComponent(this, module.arguments)

    fun createSetCurrentAccountActivityComponent(module: SetCurrentAccountActivityModule) = ChallengeComponent(this, module.arguments)

    /**
     * The deletion screen's component also keeps the module's activity.
     */
    internal fun createDeleteForeverActivityComponent(module: DeleteForeverActivityModule) = ChallengeComponent(this, module.arguments, module.activity)

    /** The deletion of one account: its delete page, signed in as the account, in the device's language. */
    internal fun createDeleteForever() = DeleteForeverComponent.Builder(
        DeleteForeverWebCaseFactory(
            GetAuthorizationUrlUseCase(dispatchers, accountsRepository, loginController),
            BaseUrlDispatcher(applicationContext), commonBackendQuery, uiLanguageProvider, properties,
        ),
        accountsRepository,
    )

    /** The account upgrade: the page the backend gives for completing an account, and how long a declined one is put off. */
    private val upgradePostponements = UpgradePostponements(applicationContext)
    /**
     * Shares upgradePostponements with the success and refuse use cases, so all three hold one
     * object. Its CompleteStatusRequest is a different instance from the one the status performer
     * builds.
     */
    internal val accountUpgradeLaunchUseCase = AccountUpgradeLaunchUseCase(
        dispatchers,
        GetUpgradeUrlUseCase(
            dispatchers, accountsRetriever,
            CompleteStatusRequest(
                dispatchers, okHttpRequestUseCase, backendReporter,
                CompleteStatusRequest.RequestFactory(requestCreator, commonBackendQuery), UsingMasterTokenRequestUseCase(dispatchers),
            ),
            ContextUtils(applicationContext), upgradePostponements,
        ),
        accountsRetriever,
        AccountUpgradeReporter(EventReporter(), AccountUpgradeFeature()),
    )
    /** The upgrade status of an account, as the backend has it now; kept in the account's stash. */
    internal val getAccountUpgradeStatusPerformer = GetAccountUpgradeStatusPerformer(
        GetUpgradeStatusUseCase(
            dispatchers, accountsRetriever,
            CompleteStatusRequest(
                dispatchers, okHttpRequestUseCase, backendReporter,
                CompleteStatusRequest.RequestFactory(requestCreator, commonBackendQuery), UsingMasterTokenRequestUseCase(dispatchers),
            ),
            ContextUtils(applicationContext), StashUpdater(AccountsUpdater(accountsRepository)),
            AccountUpgradeReporter(EventReporter(), AccountUpgradeFeature()),
        ),
    )
    /** Whether two of the device's accounts are linked, as the backend has it. */
    internal val getLinkageStatePerformer = GetLinkageStatePerformer(
        accountsRetriever,
        CheckLinkageRequest(
            dispatchers, okHttpRequestUseCase, backendReporter,
            CheckLinkageRequest.ResponseTransformer(), CheckLinkageRequest.ResultTransformer(),
            CheckLinkageRequest.RequestFactory(requestCreator, commonBackendQuery),
        ),
        masterCredentialsProvider,
    )
    /** An account synced with the backend on request, at most ten times in its interval. */
    internal val performSyncPerformer = PerformSyncPerformer(
        PersonProfileHelper(
            PreferenceStorage(applicationContext), ReporterBase(EventReporter()), accountsRetriever,
            SyncHelper(accountsRetriever, fetchAndSaveMasterAccountUseCase),
        ),
    )

    /** Which of the device's accounts get the sign-in service's pushes, as each application sets it. */
    private val uidsStorage = UidsStorage(applicationContext)
    /**
     * Built on the first get() through the Lazy given to setUidsForPushSubscriptionPerformer, then
     * cached; by lazy synchronizes that first build.
     */
    private val pushSubscriptionManager by lazy {
        GreatAgainPushSubscriptionManager(
            accountsRetriever, uidsStorage, UidProvider(),
            PushSubscribeRequest(dispatchers, okHttpRequestUseCase, backendReporter, PushSubscribeRequest.RequestFactory(requestCreator, commonBackendQuery)),
            PushUnsubscribeRequest(dispatchers, okHttpRequestUseCase, backendReporter, PushUnsubscribeRequest.RequestFactory(requestCreator, commonBackendQuery)),
        )
    }
    /**
     * The manager reaches the performer only through dagger.Lazy, so making this performer does
     * not build the manager. uidsStorage is the same instance the manager holds.
     */
    internal val setUidsForPushSubscriptionPerformer =
        SetUidsForPushSubscriptionPerformer(uidsStorage, UidProvider(), accountsRetriever, Lazy { pushSubscriptionManager })
    /**
     * Success and refusal act on the same upgradePostponements that the launch path is given.
     */
    internal val accountUpgradeSuccessUseCase = AccountUpgradeSuccessUseCase(dispatchers, upgradePostponements)
    internal val accountUpgradeRefuseUseCase = AccountUpgradeRefuseUseCase(dispatchers, upgradePostponements)

    /** The web sessions (sloth): their pages and what they sign in. */
    private val slothDependenciesFactory =
        SlothDependenciesFactory(applicationContext, BaseUrlDispatcher(applicationContext), EventReporter(), authByCookieUseCase)

    /**
     * Always the same factory; its reporter is handed to every sloth component made below.
     */
    internal fun getSlothDependenciesFactory() = slothDependenciesFactory

    /**
     * A standalone page gets a configuration with no command performers.
     */
    internal fun getSlothStandalonePerformConfiguration() = SlothStandalonePerformConfiguration(emptyMap())

    /**
     * A new component per call, sharing the factory's reporter.
     */
    internal fun createStandaloneSlothComponent(module: StandaloneSlothModule) = StandaloneSlothComponent(module, slothDependenciesFactory.reporter)

    /** The user menu: its page's chosen items reach its screen. */
    private val userMenuEventSender = UserMenuEventSender()

    /**
     * The same instance the FinishWithItem performer is given.
     */
    internal fun getUserMenuEventSender() = userMenuEventSender

    /**
     * Made anew on each call, but its performer always holds the one userMenuEventSender.
     */
    internal fun getSlothUserMenuPerformConfiguration() = SlothUserMenuPerformConfiguration(SlothMethod.FinishWithItem to FinishWithItemCommandPerformer(userMenuEventSender))

    /** The web card: its page's size and the password change it begins reach its screen. */
    internal val webCardEventSender = WebCardEventSender()
    /**
     * Password change with its own AuthorizeByXTokenRequest, sharing the account store with
     * everything else here.
     */
    private val changePasswordUseCase = ChangePasswordUseCase(
        dispatchers, accountsRepository,
        AuthorizeByXTokenRequest(dispatchers, okHttpRequestUseCase, backendReporter, AuthorizeByXTokenRequest.RequestFactory(requestCreator, commonBackendQuery)),
    )

    /**
     * Made per call. Only the password change performer is bound to params through forParams; both
     * performers share webCardEventSender.
     */
    internal fun slothWebCardPerformConfiguration(params: SlothParams) = SlothWebCardPerformConfiguration(
        listOf(
            SlothMethod.SetPopupSize to SetPopupSizeCommandPerformer(webCardEventSender),
            SlothMethod.BeginChangePasswordFlow to BeginChangePasswordFlowCommandPerformer(webCardEventSender, changePasswordUseCase).forParams(params),
        ),
    )

    /**
     * Like the other sloth components, a new one per call, carrying the factory's reporter.
     */
    internal fun createWebCardSlothComponent(module: WebCardSlothModule) = WebCardSlothComponent(module, slothDependenciesFactory.reporter)

    internal fun createAuthSdkSlothComponent(args: AuthSdkSlothComponentArgs) = AuthSdkSlothComponent(args, slothDependenciesFactory.reporter)

    internal fun createUserMenuActivityComponent(params: UserMenuComponentParams) = UserMenuActivityComponent(params, slothDependenciesFactory.reporter)

    /** Binding a phone to an account: the backend sends the number a code, and binds it once the code comes back. */
    internal val bindPhoneHelper = com.yandex.passport.internal.ui.bind_phone.BindPhoneHelper(
        clientChooser, accountsRetriever, AccountsUpdater(accountsRepository),
        suggestedLanguageUseCase, countrySuggestionUseCase, dispatchers,
    )
}
