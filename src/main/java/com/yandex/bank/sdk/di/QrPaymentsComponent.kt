package com.yandex.bank.sdk.di

import analytics.AnalyticsInteractor
import com.github.terrakok.cicerone.Screen
import com.yandex.bank.feature.qr.payments.api.QrPaymentsArguments
import com.yandex.bank.feature.qr.payments.internal.data.QrPaymentsInfoRepository
import com.yandex.bank.feature.qr.payments.internal.domain.QrPaymentInteractor
import com.yandex.bank.feature.qr.payments.internal.domain.SubscriptionInteractor
import com.yandex.bank.feature.qr.payments.internal.screens.subscription.data.QrPaymentsSubscriptionRepository
import com.yandex.bank.feature.qr.payments.internal.network.QrPaymentsApi
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.feature.qr.payments.internal.screens.resolving.presentation.QrResolvingViewModel
import com.yandex.bank.feature.qr.payments.internal.screens.result.data.QrPaymentsResultRepository
import com.yandex.bank.feature.qr.payments.internal.screens.result.domain.ResultPaymentInteractor
import java.util.UUID
import mapping.PaymentsResultMapper
import providers.AuthProvider
import com.yandex.bank.feature.qr.payments.internal.screens.subscription.presentation.QrPaymentsSubscriptionScreenParams
import com.yandex.bank.sdk.di.modules.features.QrPaymentsAgreementIdProvider
import deeplinks.DeeplinkResolver
import navigation.Router
import qrdependencies.RemoteConfig
import resolvingstate.ResolvingViewStateMapper
import screenparams.QrPaymentScreenParams
import screens.ScreenFactory

/**
 * The QR payment screens' graph: a scanned code is read through the SDK's network for the user's account. The payment
 * and subscription screens a code leads to are not built (their view models, states and screens are of different
 * versions), so [browserScreen] opens the code's own page in their place.
 */
internal class QrPaymentsComponent(
    sdkComponent: SdkComponent,
    router: Router,
    deeplinkResolver: DeeplinkResolver,
    browserScreen: (String) -> Screen
) {
    private val api = sdkComponent.retrofit.create(QrPaymentsApi::class.java)
    private val agreementIdProvider = QrPaymentsAgreementIdProvider(sdkComponent.agreementsRepository)

    // The SDK's remote config has no QR switches: codes are read for the user's account, Sber's codes are not paid.
    private val remoteConfig = object : RemoteConfig {
        override fun isGetPaymentInfoV3Enabled() = false
        override fun isSberEnabled() = false
    }

    val interactorFactory = object : QrPaymentInteractor.QrPaymentInteractorFactory {
        override fun create(qrcScanId: String) = QrPaymentInteractor(
            object : QrPaymentsInfoRepository.QrPaymentsInfoRepositoryFactory {
                override fun create(qrcScanId: String) = QrPaymentsInfoRepository(api, agreementIdProvider, remoteConfig, qrcScanId)
            },
            qrcScanId
        )
    }

    private val screens = object : ScreenFactory {
        override fun toScreen(params: QrPaymentScreenParams) = browserScreen(params.qrcLink)
        override fun subscriptionScreen(params: QrPaymentsSubscriptionScreenParams) = browserScreen(params.qrcLink)
    }

    // A payment is signed with this graph's session key.
    private val authProvider = object : AuthProvider {
        private val sessionUuid = UUID.randomUUID().toString()
        override fun getSessionUuid() = sessionUuid
    }

    val resultInteractorFactory = object : ResultPaymentInteractor.Factory {
        override fun create(qrcScanId: String, idempotencyTokenProvider: IdempotencyTokenProvider) = ResultPaymentInteractor(
            object : QrPaymentsResultRepository.Factory {
                override fun create(qrcScanId: String) = QrPaymentsResultRepository(api, agreementIdProvider, PaymentsResultMapper(), qrcScanId)
            },
            idempotencyTokenProvider, qrcScanId, authProvider, agreementIdProvider
        )
    }

    /** The subscriptions confirmed from the scan [qrcScanId]. */
    fun subscriptionInteractorFactory(qrcScanId: String) = object : SubscriptionInteractor.Factory {
        override fun create(subscriptionId: String, tokenProvider: IdempotencyTokenProvider) =
            SubscriptionInteractor(QrPaymentsSubscriptionRepository(api, agreementIdProvider, qrcScanId), subscriptionId, tokenProvider)
    }

    val resolvingViewModelFactory = object : QrResolvingViewModel.ViewModelFactory {
        override fun create(arguments: QrPaymentsArguments) = QrResolvingViewModel(
            ResolvingViewStateMapper(), router, screens, sdkComponent.analyticsReporter, arguments,
            AnalyticsInteractor(sdkComponent.analyticsReporter), deeplinkResolver, interactorFactory
        )
    }
}
