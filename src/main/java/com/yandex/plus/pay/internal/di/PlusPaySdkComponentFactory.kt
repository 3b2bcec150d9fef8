/*
 * Wires the pay SDK's component from the host's parameters. One authorized HTTP client feeds both
 * a REST media billing API and a GraphQL client, and the repositories, interactors and
 * tarifficator are built on top of them, most of them lazily, so nothing is made until first asked
 * for. A shared user refresh resets the offers cache, updates the user and rereads experiments
 * into a state flow. The experiments manager and the upsale targeting both read that flow.
 */
package com.yandex.plus.pay.internal.di

import android.content.Context
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.analytics.logging.LogTag
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.dispatchers.PlusDispatchersProvider
import com.yandex.plus.pay.common.internal.google.GooglePlayBillingFacadeImpl
import com.yandex.plus.pay.common.internal.google.network.GooglePlayServicesInteractor
import com.yandex.plus.pay.internal.feature.inapp.google.data.RestGoogleReceiptRepository
import com.yandex.plus.pay.internal.feature.inapp.google.domain.GoogleConfigInteractorImpl
import com.yandex.plus.pay.internal.feature.native_.DefaultNativePaymentInteractor
import com.yandex.plus.pay.internal.feature.offers.DefaultOffersInteractor
import com.yandex.plus.pay.internal.feature.offers.DefaultOffersRepository
import com.yandex.plus.pay.internal.feature.subscription.PollingSubscriptionSyncInteractor
import com.yandex.plus.pay.internal.feature.subscription.RestSubscriptionStatusRepository
import com.yandex.plus.pay.internal.feature.user.DefaultUserRepository
import com.yandex.plus.pay.internal.network.ExternalMediaBillingApi
import diagnostic.SubscriptionsApiDiagnostic
import com.apollographql.apollo.ApolloClient
import com.google.gson.Gson
import com.yandex.plus.pay.graphql.offers.GraphQLPartnerAccountRepository
import plusbadge.AmountFormatter
import com.yandex.plus.core.graphql.target.TargetingInputFactory
import com.yandex.plus.pay.graphql.upsale.GraphQLUpsaleRepository
import com.yandex.plus.core.graphql.target.PlusSdkParams
import type.RestrictionMode
import com.yandex.plus.home.graphql.experiments.GraphQLExperimentsRepository
import experiments.ExperimentsFlags
import experiments.ExperimentsManager
import kotlinx.coroutines.flow.MutableStateFlow
import geolocation.GeoLocationInputFactory
import googleplaybilling.GooglePlayBillingStandIn
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.StateFlow
import offers.DefaultGoogleSubscriptionOffersInteractor
import okhttp3.OkHttpClient
import origin.CardStateInteractorImpl
import points.PlusBalanceApi
import android.os.Build
import benchmark.Benchmarker
import com.yandex.passport.common.common.ApplicationDetailsProvider
import com.yandex.plus.core.strings.PlusSdkBrandType
import com.yandex.plus.core.user.SubscriptionStatus
import com.yandex.plus.pay.common.internal.featureflags.PlusPayFlags
import com.yandex.plus.pay.internal.model.PlusPayUserAvatarInfo
import geo.GeoLocationProvider
import hostconfig.HostConfig
import metrica.LocationProvider
import metrica.MetricaIdsProvider
import metrica.MetricaSessionControllerProvider
import metrica.SensitiveChecker
import payapi.PassportAuthHeaderProvider
import payapi.TarifficatorApiProviderFactory
import presets.PresetsInventory
import contacts.CollectContactsInteractor
import transaction.PaymentMethodSelectorStrategy
import contacts.FamilyInviteInteractor
import userdomain.UserInfoInteractor
import sdkcomponent.PlusPaySdkComponent
import tarifficator.MediaBillingTarifficator

/**
 * Builds the pay SDK's parts. The media billing backend is the host's plus backend's `/mediabilling/`
 * ([HostConfig]); its requests carry the passport Authorization header of the signed-in user. Google Play
 * billing is its stand-in; the user's experiments come from the plus backend's experiments query (as the home
 * SDK reads them), read again with the user's status on each account change; the partner link screens come from the plus
 * backend's GraphQL partnerLinkScreens query; there is no transactions backend. The countries where native payment is allowed come from [payFlags]. The handed-in
 * [experimentsManager] and [subscriptionStatus] are the caller's views of the component built here (reading
 * them here would loop), and nothing built takes [paymentMethodSelectorStrategy] or [tarifficatorApiProviderFactory].
 */
internal object PlusPaySdkComponentFactory {

    /**
     * The result's static type is Any, though the value returned is a PlusPaySdkComponent.
     */
    fun create(
        serviceName: String,
        serviceLibVersion: String,
        serviceChannel: String,
        clientSource: String,
        clientSubSource: String,
        instanceName: String,
        environment: String,
        brandType: PlusSdkBrandType,
        applicationVersion: String,
        avatarUrlSizes: List<Long>,
        applicationDetailsProvider: ApplicationDetailsProvider,
        hostConfig: HostConfig,
        context: Context,
        okHttpClientBuilder: OkHttpClient.Builder,
        tarifficatorApiProviderFactory: TarifficatorApiProviderFactory,
        subscriptionStatus: () -> SubscriptionStatus,
        experimentsManager: () -> ExperimentsManager,
        accountStateFlow: StateFlow<UserState>,
        geoLocationProvider: GeoLocationProvider,
        passportAuthHeaderProvider: PassportAuthHeaderProvider,
        logger: Logger,
        paymentMethodSelectorStrategy: PaymentMethodSelectorStrategy,
        payFlags: () -> PlusPayFlags,
        dispatchersProvider: PlusDispatchersProvider,
        presetsInventory: PresetsInventory,
        metricaIdsProvider: MetricaIdsProvider,
        sensitiveChecker: SensitiveChecker,
        metricaSessionControllerProvider: MetricaSessionControllerProvider,
        locationProvider: LocationProvider,
        isOffersSdkCollectDeviceId: () -> Boolean,
        screenRotationDisabled: () -> Boolean,
        benchmarker: Benchmarker,
    ): Any {
        // Repository and network work is handed this IO dispatcher; the GraphQL experiments
        // repository and the Google config interactor also get the default dispatcher.
        val io = dispatchersProvider.ioDispatcher
        val backend = hostConfig.backendUrl
        // The interceptor is added to the builder handed in, so every request of this client, REST
        // and GraphQL alike, passes through it. The header is asked for on each request, so an
        // account change takes effect on the next call.
        val client = okHttpClientBuilder.addInterceptor { chain ->
            val header = passportAuthHeaderProvider.getAuthHeader()
            val request = chain.request()
            // A request that already has an Authorization header keeps its own, and a request goes
            // out unchanged when the provider gives no header. Only a request without the header,
            // while the provider has one, gets the header set.
            chain.proceed(if (header == null || request.header("Authorization") != null) request else request.newBuilder().header("Authorization", header).build())
        }.build()
        // An absolute path replaces the base URL's whole path, so a backend whose path is /api/
        // still yields the path /mediabilling/. A malformed backend string makes the URL
        // constructor throw here.
        val api = ExternalMediaBillingApi(client, URL(URL(backend), "/mediabilling/").toString())
        val diagnostic = SubscriptionsApiDiagnostic(logger)
        // The first lambda is the factory the facade gets its billing object from. The last one
        // writes billing errors to the log as warnings, with their product ids.
        val billingFacade = lazy {
            GooglePlayBillingFacadeImpl({ GooglePlayBillingStandIn() }, accountStateFlow, logger, io) { message, productIds ->
                logger.warning(LogTag.BILLING, "$message: $productIds")
            }
        }
        val offersRepository = lazy {
            // The device's default locale is read on every getLocale call, not fixed when the
            // repository is built.
            val locale = object : plusutils.PlusPurchaseState { override fun getLocale(): Locale = Locale.getDefault() }
            DefaultOffersRepository(locale, accountStateFlow, logger, api, diagnostic, io)
        }
        val userRepository = lazy { DefaultUserRepository(accountStateFlow, api, diagnostic, io) }
        // Built eagerly, unlike its neighbours. It gets payFlags as a function rather than a
        // value, so it is not tied to the flags present at build time.
        val googlePlayServices = GooglePlayServicesInteractor(context, payFlags)
        // The experiments the plus backend puts the user in, through the home SDK's experiments query.
        val apolloClient = lazy { ApolloClient.builder().serverUrl(backend).okHttpClient(client).build() }
        val experimentsRepository = lazy {
            GraphQLExperimentsRepository(
                apolloClient.value, GeoLocationInputFactory(null),
                serviceName, applicationVersion, null, io, dispatchersProvider.defaultDispatcher,
            )
        }
        // Holds the flags that the experiments manager and upsale targeting read. Null means there
        // has been no successful read yet, or the last read failed.
        val experimentsFlags = MutableStateFlow<ExperimentsFlags?>(null)
        // The user's status and experiments are read again; a failed read leaves them unknown until the next change.
        val refreshUser = suspend {
            // The offers cache is cleared first and unconditionally, so offers of the previous
            // account are not served even if the user update below fails.
            offersRepository.value.resetCache()
            try {
                userRepository.value.updateUser()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.warning(LogTag.Pay.USER, "User status not updated", e)
            }
            // Experiments are read even after a failed user update, because the two steps run one
            // after the other and each has its own catch.
            experimentsFlags.value = try {
                experimentsRepository.value.getExperiments()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.warning(LogTag.Pay.USER, "Experiments not read", e)
                null
            }
        }
        // Building it forces the offers repository and billing facade lazies. Its two lambdas log
        // offer counts per target and billing failures; for example, target T with 3 offers logs
        // "Offers T: 3".
        val offersInteractor = lazy {
            DefaultOffersInteractor(
                googlePlayServices, offersRepository.value, billingFacade.value, DefaultGoogleSubscriptionOffersInteractor(), logger,
                { offers, _ -> logger.log(LogTag.Pay.ANALYTICS, "Offers ${offers.target}: ${offers.offers.size}") },
                { message, productIds -> logger.warning(LogTag.BILLING, "$message: $productIds") },
            )
        }
        // The same lazy fills three slots of the service below and backs the family invite and
        // contacts interactors, so all of them share one tarifficator instance.
        val tarifficator = lazy { MediaBillingTarifficator(api, diagnostic, io) }
        // Returns whatever the last refresh stored, so it gives null before the first successful
        // read or after a failed one. It never starts a read itself.
        val experiments = object : ExperimentsManager { override fun getExperiments() = experimentsFlags.value }
        // The upsale after a purchase, through the plus backend's upsale query; the host marks its user with no test keys.
        val upsaleRepository = lazy {
            // The targeting gets the local experiments view, so upsale queries carry the
            // experiments of the last refresh.
            val targeting = TargetingInputFactory(
                GeoLocationInputFactory(null), serviceName, experiments, applicationVersion, AmountFormatter(Locale.getDefault()),
                PlusSdkParams { null }, { RestrictionMode.NONE },
            )
            GraphQLUpsaleRepository(apolloClient.value, targeting)
        }
        // The same lazy goes to the native payment interactor and in as the service's last
        // argument, so both use one sync instance over the REST status repository.
        val sync = lazy { PollingSubscriptionSyncInteractor(RestSubscriptionStatusRepository(api, io), logger) }
        // The arguments are positional, so their order must match the Service constructor;
        // offersInteractor and tarifficator each fill more than one slot. The user update handler
        // and the bare lambda both run the same refreshUser. The lambdas wrapped with lazyOf, for
        // the token and the avatar, read accountStateFlow.value on each call, not at build time.
        // Allowed countries come from payFlags on each query and are empty when the flag has no
        // value.
        val service = PlusPaySdkComponent.Service(
            offersInteractor,
            lazy { DefaultNativePaymentInteractor(CardStateInteractorImpl(), sync.value, logger, api, diagnostic, io) },
            billingFacade,
            lazy { GoogleConfigInteractorImpl(billingFacade.value, dispatchersProvider.defaultDispatcher) { payFlags().allowedCountriesFlag.value.orEmpty() } },
            lazy { PlusPaySdkComponent.UserUpdateHandler { refreshUser() } },
            tarifficator,
            { refreshUser() },
            lazyOf(api),
            upsaleRepository,
            tarifficator,
            offersInteractor,
            lazyOf { accountStateFlow.value.tokenOrNull() },
            lazyOf(UserInfoInteractor { PlusPayUserAvatarInfo((accountStateFlow.value as? UserState.Authorized)?.avatarUrl) }),
            lazyOf(FamilyInviteInteractor { tarifficator.value.getFamilyInvite() }),
            lazyOf(CollectContactsInteractor { tarifficator.value.getCollectContacts(it) }),
            lazy { GraphQLPartnerAccountRepository(apolloClient.value, AmountFormatter(Locale.getDefault()), Gson(), io) },
            lazy { PlusBalanceApi(client, backend, accountStateFlow, io) },
            tarifficator,
            lazy { RestGoogleReceiptRepository(api, diagnostic, io) },
            sync,
        )
        // The Analytics values are wrapped with lazyOf, so the app version, package name, device
        // maker and model are read once, when the component is built. CommonParams receives the
        // host's parameters in the order of its constructor.
        return PlusPaySdkComponent(
            service,
            PlusPaySdkComponent.ExperimentsManagerComponent(userRepository, experiments, client),
            PlusPaySdkComponent.PlusPayAnalytics(logger) { offers, _ -> logger.log(LogTag.Pay.ANALYTICS, "Offers ${offers.target}: ${offers.offers.size}") },
            PlusPaySdkComponent.CommonParams(
                serviceName, serviceLibVersion, serviceChannel, clientSource, clientSubSource, instanceName, environment, brandType,
                applicationVersion, avatarUrlSizes, context, applicationDetailsProvider, accountStateFlow, geoLocationProvider, hostConfig,
                dispatchersProvider, presetsInventory, metricaIdsProvider, sensitiveChecker, metricaSessionControllerProvider, locationProvider,
                isOffersSdkCollectDeviceId, screenRotationDisabled, benchmarker,
            ),
            PlusPaySdkComponent.Transactions(null),
            PlusPaySdkComponent.Analytics(
                lazyOf(applicationVersion), lazyOf(""), lazyOf(context.packageName), lazyOf(Build.MANUFACTURER), lazyOf(Build.MODEL),
                lazyOf(serviceLibVersion), lazyOf(true),
            ),
        )
    }
}
