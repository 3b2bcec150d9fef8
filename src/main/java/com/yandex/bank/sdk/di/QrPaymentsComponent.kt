/*
 * Builds every QR payment screen from a few shared pieces: the QrPaymentsApi, one agreement id
 * provider and a fixed remote config. The resolving and amount view models route through screens,
 * which creates the amount, subscription and result fragments only when the router shows them. The
 * subscription and result flows share secondFactor, which opens the SDK's code check and maps its
 * bundle back to a QR result. Interactors are made for each scan id: payment info, payment result
 * and subscriptions each carry the scan id into their own repository.
 */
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
import android.os.Bundle
import amountstate.toViewState
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.yandex.bank.core.navigation.toBundle
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.card.api.CardSecondFactorHelper
import com.yandex.bank.feature.card.internal.data.CardSecondFactorHelperImpl
import com.yandex.bank.feature.qr.payments.api.QrPaymentsSecondFactorScreenProvider
import com.yandex.bank.feature.qr.payments.api.QrPaymentsSecondFactorScreenProvider.Request
import com.yandex.bank.feature.qr.payments.api.QrPaymentsSecondFactorScreenProvider.SecondFactorResult
import com.yandex.bank.feature.qr.payments.internal.screens.amount.presentation.QrPaymentsAmountFragment
import com.yandex.bank.feature.qr.payments.internal.screens.amount.presentation.QrPaymentsAmountViewModel
import com.yandex.bank.feature.qr.payments.internal.screens.result.presentation.QrPaymentsResultFragment
import com.yandex.bank.feature.qr.payments.internal.screens.result.presentation.QrPaymentsResultScreenParams
import com.yandex.bank.feature.qr.payments.internal.screens.result.presentation.QrPaymentsResultViewModel
import com.yandex.bank.feature.qr.payments.internal.screens.subscription.presentation.QrPaymentsSubscriptionFragment
import com.yandex.bank.feature.qr.payments.internal.screens.subscription.presentation.QrPaymentsSubscriptionViewModel
import com.yandex.bank.feature.qr.payments.internal.screens.subscription.presentation.QrPaymentsSubscriptionViewStateMapper
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationParams
import com.yandex.bank.sdk.screens.transaction.presentation.BalanceUpdater
import images.ImageModel
import java.util.UUID
import resultscreen.ResultMapper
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
 * The QR payment screens' graph: a scanned code is read through the SDK's network for the user's account and goes on
 * to its payment's amount and result, or to its subscription; a second factor the server asks for is the SDK's code
 * check ([secondFactorScreen]).
 */
internal class QrPaymentsComponent(
    private val sdkComponent: SdkComponent,
    private val router: Router,
    private val deeplinkResolver: DeeplinkResolver,
    secondFactorScreen: (CodeConfirmationParams.SecondFactor) -> Screen
) {
    /**
     * One Retrofit QrPaymentsApi instance is reused by all four kinds of repository built below.
     */
    private val api = sdkComponent.retrofit.create(QrPaymentsApi::class.java)
    /**
     * Takes the account from the SDK's agreements repository; the info, result and subscription
     * repositories and the result interactor all share this one provider.
     */
    private val agreementIdProvider = QrPaymentsAgreementIdProvider(sdkComponent.agreementsRepository)

    // The SDK's remote config has no QR switches: codes are read with the accounts they may be paid from (v3), Sber's
    // codes are not paid.
    private val remoteConfig = object : RemoteConfig {
        // Both answers are constants, so nothing read at run time changes how codes are fetched or
        // whether those codes are paid.
        override fun isGetPaymentInfoV3Enabled() = true
        override fun isSberEnabled() = false
    }

    /**
     * The interactor gets a repository factory rather than a repository. The inner create uses its
     * own qrcScanId argument, which shadows the outer one, and each repository it makes carries
     * the shared api, agreement provider and remote config.
     */
    val interactorFactory = object : QrPaymentInteractor.QrPaymentInteractorFactory {
        override fun create(qrcScanId: String) = QrPaymentInteractor(
            object : QrPaymentsInfoRepository.QrPaymentsInfoRepositoryFactory {
                override fun create(qrcScanId: String) = QrPaymentsInfoRepository(api, agreementIdProvider, remoteConfig, qrcScanId)
            },
            qrcScanId
        )
    }

    /**
     * One instance goes to the subscription and result fragments and to their view models, so both
     * flows map second-factor results the same way.
     */
    private val secondFactor: QrPaymentsSecondFactorScreenProvider = object : QrPaymentsSecondFactorScreenProvider {
        // The card module's helper decodes the bundle, and its two outcomes map one-to-one: a
        // verification token is passed through, and a cancel stays a cancel. The when is an
        // expression with no else, so it must cover every kind of result the helper returns.
        override fun parseResult(bundle: Bundle) = when (val result = CardSecondFactorHelperImpl.parseSecondFactorResult(bundle)) {
            is CardSecondFactorHelper.SecondFactorResult.VerificationToken -> SecondFactorResult.VerificationToken(result.verificationToken)
            CardSecondFactorHelper.SecondFactorResult.Cancel -> SecondFactorResult.Cancel
        }

        // The check is of the track the server named (passed as the phone number), answered under the request's key.
        override fun showSecondFactor(title: Text, icon: ImageModel, description: Text, phoneNumber: String, request: Request) =
            secondFactorScreen(CodeConfirmationParams.SecondFactor(request.key, phoneNumber))
    }

    // The SDK has no list of payment methods to refresh after a QR payment: its accounts come with each check.
    private val balanceUpdater = BalanceUpdater(sdkComponent.getBalanceInteractor, { }, sdkComponent.appScopes)

    /**
     * The cycle closes at run time. The fragment lambdas read amountViewModelFactory,
     * subscriptionViewModelFactory and resultViewModelFactory, which are declared below and
     * themselves use screens. They are read only at navigation, after construction has finished;
     * reading one outside its lambda would get null.
     */
    private val screens: ScreenFactory = object : ScreenFactory {
        // Amount screen under the key "QrPaymentAmount"; the scan's params ride in the arguments
        // bundle.
        override fun toScreen(params: QrPaymentScreenParams) = FragmentScreen("QrPaymentAmount") {
            QrPaymentsAmountFragment(amountViewModelFactory).apply { arguments = params.toBundle() }
        }

        override fun subscriptionScreen(params: QrPaymentsSubscriptionScreenParams) = FragmentScreen("QrSubscription") {
            QrPaymentsSubscriptionFragment(subscriptionViewModelFactory, secondFactor).apply { arguments = params.toBundle() }
        }

        override fun createResultScreen(params: QrPaymentsResultScreenParams) = FragmentScreen("QrPaymentResult") {
            QrPaymentsResultFragment(resultViewModelFactory, secondFactor).apply { arguments = params.toBundle() }
        }
    }

    /**
     * Each amount view model gets the shared screens, router and interactorFactory; {
     * it.toViewState() } is its amount-to-view-state mapper, built on the imported extension.
     */
    private val amountViewModelFactory: QrPaymentsAmountViewModel.Factory = object : QrPaymentsAmountViewModel.Factory {
        override fun create(screenParams: QrPaymentScreenParams) = QrPaymentsAmountViewModel(
            { it.toViewState() }, screenParams, router, screens, deeplinkResolver, sdkComponent.analyticsReporter,
            AnalyticsInteractor(sdkComponent.analyticsReporter), interactorFactory
        )
    }

    /**
     * Each result view model gets a subscription factory bound to its own arguments.qrcScanId, so
     * subscriptions handled from the result screen belong to the same scan as the payment. It also
     * gets the shared result interactor factory, secondFactor and balanceUpdater.
     */
    private val resultViewModelFactory: QrPaymentsResultViewModel.Factory = object : QrPaymentsResultViewModel.Factory {
        override fun create(arguments: QrPaymentsResultScreenParams) = QrPaymentsResultViewModel(
            ResultMapper(), arguments, resultInteractorFactory, router, secondFactor, balanceUpdater,
            subscriptionInteractorFactory(arguments.qrcScanId), sdkComponent.analyticsReporter
        )
    }

    /**
     * The same binding by scan as on the result screen: the subscription interactor factory is
     * made from params.qrcScanId.
     */
    private val subscriptionViewModelFactory: QrPaymentsSubscriptionViewModel.Factory = object : QrPaymentsSubscriptionViewModel.Factory {
        override fun create(params: QrPaymentsSubscriptionScreenParams) = QrPaymentsSubscriptionViewModel(
            QrPaymentsSubscriptionViewStateMapper(), subscriptionInteractorFactory(params.qrcScanId), params, secondFactor, router,
            sdkComponent.analyticsReporter
        )
    }

    // A payment is signed with this graph's session key.
    private val authProvider = object : AuthProvider {
        // Drawn once, when the component is built, so every payment result interactor from this
        // graph reports the same session id; a new component draws a new one.
        private val sessionUuid = UUID.randomUUID().toString()
        override fun getSessionUuid() = sessionUuid
    }

    /**
     * Like interactorFactory, the result interactor gets a repository factory keyed by scan id,
     * whose inner qrcScanId shadows the outer one. The idempotency token provider comes from the
     * caller of create.
     */
    val resultInteractorFactory = object : ResultPaymentInteractor.Factory {
        override fun create(qrcScanId: String, idempotencyTokenProvider: IdempotencyTokenProvider) = ResultPaymentInteractor(
            object : QrPaymentsResultRepository.Factory {
                // Each repository gets a new PaymentsResultMapper, and the shared api and
                // agreement provider.
                override fun create(qrcScanId: String) = QrPaymentsResultRepository(api, agreementIdProvider, PaymentsResultMapper(), qrcScanId)
            },
            idempotencyTokenProvider, qrcScanId, authProvider, agreementIdProvider
        )
    }

    /** The subscriptions confirmed from the scan [qrcScanId]. */
    fun subscriptionInteractorFactory(qrcScanId: String) = object : SubscriptionInteractor.Factory {
        // Each call makes a new repository bound to the scan id captured when
        // subscriptionInteractorFactory was called, together with the subscription id and token
        // provider given here.
        override fun create(subscriptionId: String, tokenProvider: IdempotencyTokenProvider) =
            SubscriptionInteractor(QrPaymentsSubscriptionRepository(api, agreementIdProvider, qrcScanId), subscriptionId, tokenProvider)
    }

    /**
     * Entry view model of the flow: it gets the QR arguments, routes on through screens and makes
     * payment interactors with interactorFactory; analytics go through a new AnalyticsInteractor
     * over the SDK's reporter.
     */
    val resolvingViewModelFactory = object : QrResolvingViewModel.ViewModelFactory {
        override fun create(arguments: QrPaymentsArguments) = QrResolvingViewModel(
            ResolvingViewStateMapper(), router, screens, sdkComponent.analyticsReporter, arguments,
            AnalyticsInteractor(sdkComponent.analyticsReporter), deeplinkResolver, interactorFactory
        )
    }
}
