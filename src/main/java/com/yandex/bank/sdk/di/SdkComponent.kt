/*
 * Builds the SDK's shared objects once per instance: an OkHttp client that adds headers to each
 * request, a Retrofit whose calls go through a retrying executor and come back as results, the Api
 * and the repositories over it, remote config, analytics and the screen router. Kotlin runs
 * property initializers top to bottom, so each must stay below the ones it reads, such as
 * okHttpClient before retrofit and retrofit before api. cardComponent and startSessionInteractor
 * are built only on first use. Lifecycle events from host activities are forwarded to
 * lifecycleOwnerProvider.
 */
package com.yandex.bank.sdk.di

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import appenvironment.Environment
import bankscreen.Router
import banksdk.YandexBankSdkComponent
import com.squareup.moshi.Moshi
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.sdk.api.YandexBankSdkAdditionalParams
import com.yandex.bank.sdk.api.SdkInitDependencies
import com.yandex.bank.sdk.api.YandexBankSdkScreenIntent
import com.yandex.bank.sdk.common.SdkLifecycleOwnerProvider
import com.yandex.bank.sdk.common.domain.GetBalanceInteractor
import com.yandex.bank.sdk.common.repositiories.agreements.AgreementsRepository
import com.yandex.bank.sdk.common.repositiories.balance.BalanceRepositoryImpl
import com.yandex.bank.sdk.network.Api
import com.yandex.bank.sdk.network.SdkMoshi
import calls.CallReporter
import com.yandex.bank.sdk.network.okhttp.interceptors.RequestTraceIdHolder
import com.yandex.bank.sdk.network.retrofit.CallExecutor
import com.yandex.bank.sdk.network.retrofit.ResultCallAdapterFactory
import com.yandex.bank.sdk.network.retrofit.RetryCallExecutor
import reporting.RetrofitCallReporter
import com.yandex.bank.sdk.network.retrofit.ResultRetrofit
import com.yandex.bank.sdk.rconfig.RemoteConfig
import com.yandex.bank.sdk.rconfig.RemoteConfigReporter
import com.yandex.bank.sdk.screens.YandexBankSdkScreenImpl
import configstorage.LocalConfigStorage
import configstorage.RemoteConfigStorage
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.IReporterYandex
import okhttp3.OkHttpClient
import performance.PerformanceTracker
import reporting.IdempotencyTokenManager
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import kotlinx.coroutines.MainScope
import scopes.AppCoroutineScopes
import sdkenvironment.SdkEnvironment

/**
 * The SDK's object graph, built once by YandexBankSdk.init from the host's dependencies.
 */
class SdkComponent internal constructor(internal val dependencies: SdkInitDependencies) : YandexBankSdkComponent {

    /**
     * The application context is kept when there is one, so the graph does not hold the context
     * passed in. If it is null, the given context is used.
     */
    val context: Context = dependencies.context.applicationContext ?: dependencies.context

    /**
     * One Moshi serves the converter, the call executor and remote config.
     */
    internal val moshi: Moshi = SdkMoshi.create()

    val performanceTracker = PerformanceTracker()

    /**
     * The cast throws ClassCastException if the reporter for this key is not an IReporterYandex.
     */
    private val metricaReporter = AppMetrica.getReporter(context, METRICA_API_KEY) as IReporterYandex

    val analyticsReporter = AppAnalyticsReporter(metricaReporter, IdempotencyTokenManager(metricaReporter))

    /**
     * Shared by the call executor and the call reporter.
     */
    private val requestTraceIdHolder = RequestTraceIdHolder()

    /**
     * Every request names the signed-in account, the host's language and user agent.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
                .header("Accept-Language", dependencies.languageProvider())
                .header("User-Agent", dependencies.userAgentProvider())
            // The token flow's current value is read for each request and goes into UID_HEADER as
            // text; when there is no value, the header is left out. The language and user agent
            // providers are also called for each request, so a change takes effect on the next
            // one.
            dependencies.tokenLoader.getTokenFlow().value?.let { request.header(UID_HEADER, it.toString()) }
            chain.proceed(request.build())
        }
        .build()

    /**
     * Makes the server's APIs: the SDK's own and each feature's.
     */
    internal val retrofit = ResultRetrofit(
        Retrofit.Builder()
            .baseUrl(dependencies.environment.baseUrl)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .addCallAdapterFactory(
                ResultCallAdapterFactory(
                    RetryCallExecutor(
                        CallExecutor(requestTraceIdHolder, moshi, CallReporter(analyticsReporter, requestTraceIdHolder)),
                        RetrofitCallReporter()
                    )
                )
            )
            .build()
    )

    internal val api: Api = retrofit.create(Api::class.java)

    internal val agreementsRepository = AgreementsRepository(api)

    internal val balanceRepository = BalanceRepositoryImpl(context, api)

    /**
     * Reads both repositories, so it sits below them.
     */
    internal val getBalanceInteractor = GetBalanceInteractor(balanceRepository, agreementsRepository)

    /** Work that outlives a screen, for as long as the SDK lives. */
    internal val appScopes = AppCoroutineScopes(MainScope())

    internal val cardComponent by lazy { CardComponent(this) }

    /** The user's session with the bank, opened by the SDK's start screen. */
    internal val startSessionInteractor by lazy {
        // Built on first access, with its own API from the SDK's Retrofit.
        com.yandex.bank.sdk.screens.initial.StartSessionInteractor(retrofit.create(com.yandex.bank.sdk.screens.initial.StartSessionApi::class.java))
    }

    /** Where screens report their events. */
    class Analytics internal constructor(val reporter: IdempotencyTokenManager)

    /**
     * Each call makes a new Analytics around the same event reporter.
     */
    fun analytics() = Analytics(analyticsReporter.eventReporter)

    internal val remoteConfig = RemoteConfig(
        remoteConfigStorage = RemoteConfigStorage(context),
        localConfigStorage = LocalConfigStorage(context),
        moshi = moshi,
        context = context,
        additionalParams = YandexBankSdkAdditionalParams(),
        reportErrors = false,
        environment = when (dependencies.environment) {
            /**
             * The when must cover every SdkEnvironment, so any new value has to be mapped here as
             * well.
             */
            SdkEnvironment.BlackBox -> Environment.Testing
            SdkEnvironment.Production -> Environment.Production
        },
        reporter = RemoteConfigReporter(analyticsReporter.eventReporter),
        appAnalyticsReporter = analyticsReporter,
    )

    private val lifecycleOwnerProvider = SdkLifecycleOwnerProvider()

    /**
     * Opens each screen intent in a host activity as a [YandexBankSdkScreenImpl].
     */
    override val screenRouter: Router = object : Router {
        // Each open builds a new screen for the given activity and hands it this router.
        override fun open(activity: FragmentActivity, intent: YandexBankSdkScreenIntent) =
            YandexBankSdkScreenImpl(activity, this, intent)
    }

    /**
     * Activities that are not LifecycleOwners are ignored.
     */
    override fun dispatchLifecycleEvent(activity: Activity, event: Lifecycle.Event) {
        (activity as? LifecycleOwner)?.let { lifecycleOwnerProvider.onStateChanged(it, event) }
    }

    internal companion object {
        const val METRICA_API_KEY = "bank_sdk"

        const val UID_HEADER = "X-Uid"
    }
}
