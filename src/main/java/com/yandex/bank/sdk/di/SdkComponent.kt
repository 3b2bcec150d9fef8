package com.yandex.bank.sdk.di

import android.content.Context
import com.squareup.moshi.Moshi
import com.yandex.bank.sdk.api.SdkInitDependencies
import com.yandex.bank.sdk.common.domain.GetBalanceInteractor
import com.yandex.bank.sdk.common.repositiories.agreements.AgreementsRepository
import com.yandex.bank.sdk.common.repositiories.balance.BalanceRepositoryImpl
import com.yandex.bank.sdk.network.Api
import com.yandex.bank.sdk.network.SdkMoshi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The SDK's object graph, built once by YandexBankSdk.init from the host's dependencies.
 */
class SdkComponent internal constructor(internal val dependencies: SdkInitDependencies) {

    val context: Context = dependencies.context.applicationContext ?: dependencies.context

    internal val moshi: Moshi = SdkMoshi.create()

    /**
     * Every request names the signed-in account, the host's language and user agent.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
                .header("Accept-Language", dependencies.languageProvider())
                .header("User-Agent", dependencies.userAgentProvider())
            dependencies.tokenLoader.getTokenFlow().value?.let { request.header(UID_HEADER, it.toString()) }
            chain.proceed(request.build())
        }
        .build()

    internal val api: Api = Retrofit.Builder()
        .baseUrl(dependencies.environment.baseUrl)
        .client(okHttpClient)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(Api::class.java)

    internal val agreementsRepository = AgreementsRepository(api)

    internal val balanceRepository = BalanceRepositoryImpl(context, api)

    internal val getBalanceInteractor = GetBalanceInteractor(balanceRepository, agreementsRepository)

    internal companion object {
        const val UID_HEADER = "X-Uid"
    }
}
