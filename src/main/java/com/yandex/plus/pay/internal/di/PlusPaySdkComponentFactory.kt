package com.yandex.plus.pay.internal.di

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.analytics.logging.LogTag
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.dispatchers.PlusDispatchersProvider
import com.yandex.plus.home.PlusSdk
import com.yandex.plus.pay.common.internal.google.GooglePlayBillingFacadeImpl
import com.yandex.plus.pay.internal.feature.inapp.google.domain.GoogleConfigInteractorImpl
import com.yandex.plus.pay.internal.feature.native_.DefaultNativePaymentInteractor
import com.yandex.plus.pay.internal.feature.offers.DefaultOffersInteractor
import com.yandex.plus.pay.internal.feature.offers.DefaultOffersRepository
import com.yandex.plus.pay.internal.feature.subscription.PollingSubscriptionSyncInteractor
import com.yandex.plus.pay.internal.feature.subscription.RestSubscriptionStatusRepository
import com.yandex.plus.pay.internal.feature.user.DefaultUserRepository
import com.yandex.plus.pay.internal.network.ExternalMediaBillingApi
import diagnostic.SubscriptionsApiDiagnostic
import experiments.ExperimentsManager
import googleplaybilling.GooglePlayBillingStandIn
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.StateFlow
import offers.DefaultGoogleSubscriptionOffersInteractor
import okhttp3.OkHttpClient
import origin.CardStateInteractorImpl
import ru.yandex.mobile.gasstations.R
import points.PlusPointsBalanceServiceImpl
import sdkcomponent.PlusPaySdkComponent
import tarifficator.MediaBillingTarifficator

/**
 * Builds the pay SDK's parts. The media billing backend is the plus backend's `/mediabilling/` (the system
 * property "plus.backend.url", else the string plus_backend_url); its requests carry the signed-in
 * user's OAuth token. Google Play billing is its stand-in; there is no experiments client, so no
 * experiments are known.
 */
internal object PlusPaySdkComponentFactory {

    fun create(
        context: Context,
        okHttpClientBuilder: OkHttpClient.Builder,
        accountStateFlow: StateFlow<UserState>,
        logger: Logger,
        dispatchersProvider: PlusDispatchersProvider,
    ): PlusPaySdkComponent {
        val io = dispatchersProvider.ioDispatcher
        val backend = System.getProperty(PlusSdk.BACKEND_URL_PROPERTY) ?: context.getString(R.string.plus_backend_url)
        val client = okHttpClientBuilder.addInterceptor { chain ->
            val token = accountStateFlow.value.tokenOrNull()
            val request = chain.request()
            chain.proceed(if (token == null || request.header("Authorization") != null) request else request.newBuilder().header("Authorization", "OAuth $token").build())
        }.build()
        val api = ExternalMediaBillingApi(client, URL(URL(backend), "/mediabilling/").toString())
        val diagnostic = SubscriptionsApiDiagnostic(logger)
        val billingFacade = lazy {
            GooglePlayBillingFacadeImpl({ GooglePlayBillingStandIn() }, accountStateFlow, logger, io) { message, productIds ->
                logger.warning(LogTag.BILLING, "$message: $productIds")
            }
        }
        val offersRepository = lazy {
            val locale = object : plusutils.PlusPurchaseState { override fun getLocale(): Locale = Locale.getDefault() }
            DefaultOffersRepository(locale, accountStateFlow, logger, api, diagnostic, io)
        }
        val userRepository = lazy { DefaultUserRepository(accountStateFlow, api, diagnostic, io) }
        val googlePlayServices = {
            runCatching { GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS }.getOrDefault(false)
        }
        // The user's status is read again; a failed read leaves it unknown until the next change.
        val refreshUser = suspend {
            offersRepository.value.resetCache()
            try {
                userRepository.value.updateUser()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.warning(LogTag.Pay.USER, "User status not updated", e)
            }
        }
        val service = PlusPaySdkComponent.Service(
            lazy {
                DefaultOffersInteractor(
                    googlePlayServices, offersRepository.value, billingFacade.value, DefaultGoogleSubscriptionOffersInteractor(), logger,
                    { offers, _ -> logger.log(LogTag.Pay.ANALYTICS, "Offers ${offers.target}: ${offers.offers.size}") },
                    { message, productIds -> logger.warning(LogTag.BILLING, "$message: $productIds") },
                )
            },
            lazy {
                val sync = PollingSubscriptionSyncInteractor(RestSubscriptionStatusRepository(api, io), logger)
                DefaultNativePaymentInteractor(CardStateInteractorImpl(), sync, logger, api, diagnostic, io)
            },
            billingFacade,
            lazy { GoogleConfigInteractorImpl(billingFacade.value, dispatchersProvider.defaultDispatcher) { emptySet() } },
            lazy { PlusPaySdkComponent.UserUpdateHandler { refreshUser() } },
            lazy { MediaBillingTarifficator(api, diagnostic, io) },
            lazy { PlusPointsBalanceServiceImpl(client, backend, accountStateFlow, io) },
            { refreshUser() },
        )
        val experiments = object : ExperimentsManager { override fun getExperiments() = null }
        return PlusPaySdkComponent(
            service,
            PlusPaySdkComponent.ExperimentsManagerComponent(userRepository, experiments),
            PlusPaySdkComponent.PlusPayAnalytics(logger) { offers, _ -> logger.log(LogTag.Pay.ANALYTICS, "Offers ${offers.target}: ${offers.offers.size}") },
        )
    }
}
