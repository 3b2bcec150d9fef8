/*
 * Holds one phone transfer's graph around a single DataManager, seeded with the agreement id from
 * the launch arguments. The repository, the bank check, the banks, amount and phone view models
 * all get that same DataManager, so what one step stores is what the next step reads. The phone
 * fragment is the entry point; the screens object then supplies the bank list, amount and result
 * screens as the flow moves on. The result screen's status interactor signs with a key drawn once
 * per component, and a second factor goes through the SDK's code check under a fixed request key.
 */
package com.yandex.bank.sdk.di

import android.content.Context
import amountanalytics.AmountAnalyticsInteractor
import amountstate.TransferAmountViewStateMapper
import banksanalytics.BanksAnalyticsInteractor
import com.github.terrakok.cicerone.Screen
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.yandex.bank.core.navigation.toBundle
import com.yandex.bank.feature.transfer.internal.screens.banks.presentation.BanksStateMapper
import com.yandex.bank.feature.transfer.internal.screens.banks.presentation.TransferBanksFragment
import com.yandex.bank.feature.transfer.internal.screens.banks.presentation.TransferBanksViewModel
import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.feature.transfer.api.TransferArguments
import com.yandex.bank.feature.transfer.api.TransferBankScreenArguments
import com.yandex.bank.feature.transfer.api.TransferResultScreenParams
import com.yandex.bank.feature.transfer.internal.screens.amount.domain.AmountValidationInteractor
import com.yandex.bank.feature.transfer.internal.screens.amount.presentation.TransferAmountInputFragment
import com.yandex.bank.feature.transfer.internal.screens.amount.presentation.TransferAmountViewModel
import com.yandex.bank.feature.transfer.api.TransferSelectedBankEntity
import com.yandex.bank.feature.transfer.internal.data.TransferRepository
import com.yandex.bank.feature.transfer.internal.domain.BankCheckInteractor
import com.yandex.bank.feature.transfer.internal.domain.BanksInteractor
import com.yandex.bank.feature.transfer.internal.domain.TransferProcessData
import com.yandex.bank.feature.transfer.internal.network.TransfersApi
import com.yandex.bank.feature.transfer.internal.screens.phone.presentation.TransferPhoneInputFragment
import com.yandex.bank.feature.transfer.internal.screens.phone.presentation.TransferPhoneInputViewModel
import com.yandex.bank.feature.transfer.internal.screens.result.domain.TransferResultDataMapper
import com.yandex.bank.feature.transfer.internal.screens.result.domain.TransferStatusInteractor
import com.yandex.bank.feature.transfer.internal.screens.result.presentation.TransferResultFragment
import com.yandex.bank.feature.transfer.internal.screens.result.presentation.TransferResultViewModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.card.internal.data.CardSecondFactorHelperImpl
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationParams
import com.yandex.bank.sdk.screens.transaction.presentation.BalanceUpdater
import deeplinks.DeeplinkResolver
import java.util.UUID
import transferdeps.SecondFactorScreenProvider
import transferstatus.TransferResultAnalyticsInteractor
import com.yandex.bank.feature.transfer.version2.api.TransferMainScreenArguments
import com.yandex.bank.sdk.di.modules.features.TransferAgreementIdProvider
import config.TransferConfigProvider
import dependencies.Config
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import navigation.Router
import state.BanksContract
import transferdata.DataManager
import transferscreens.TransferScreens

/**
 * One transfer by phone: its data from step to step ([DataManager]) and its screens, over the SDK's network for the
 * user's account: the phone step, the list of all banks, the amount step and the result, where the transfer is sent and
 * followed; a second factor the server asks for is the SDK's code check ([secondFactorScreen]).
 */
internal class TransferComponent(
    private val sdkComponent: SdkComponent,
    private val router: Router,
    arguments: TransferMainScreenArguments,
    private val deeplinkResolver: DeeplinkResolver,
    private val secondFactorScreen: (CodeConfirmationParams.SecondFactor) -> Screen,
) {

    /**
     * Only the agreement id of the launch arguments is kept. The data manager is seeded here,
     * before the repository and view models below receive it.
     */
    private val dataManager = DataManager().apply { transferProcessData = TransferProcessData(TransferArguments(arguments.agreementId)) }

    /**
     * Two-factor and auto top-up are both switched off in the configs given here. The repository
     * also holds the shared data manager.
     */
    private val repository = TransferRepository(
        TransferAgreementIdProvider(sdkComponent.agreementsRepository),
        sdkComponent.retrofit.create(TransfersApi::class.java),
        Config(is2faEnabled = false),
        dataManager,
        TransferResultDataMapper(TransferResultDataMapper.Config(isAutoTopupEnabled = false))
    )

    /**
     * Each call builds a new check over the shared data manager and repository, with parameter
     * bank checks turned on. The caller supplies the status holder, scope, token provider and both
     * callbacks.
     */
    private val bankCheckInteractorFactory = object : BankCheckInteractor.Factory {
        override fun create(
            banksRequestStatusHolder: BanksContract,
            scope: CoroutineScope,
            idempotencyTokenProvider: IdempotencyTokenProvider,
            onBankSelected: (TransferSelectedBankEntity?) -> Unit,
            onBankCheckFailed: (BankEntity, Throwable?, String?) -> Unit
        ) = BankCheckInteractor(
            dataManager, repository, TransferConfigProvider(isParamsBankCheckEnabled = true), banksRequestStatusHolder, scope,
            idempotencyTokenProvider, onBankSelected, onBankCheckFailed
        )
    }

    /**
     * Public, so NavigationFragment's replenish screen can reuse these screens. Each fragment is
     * created only when the navigator builds it.
     */
    val screens = object : TransferScreens {
        override fun bankSelectionScreen(arguments: TransferBankScreenArguments): Screen = FragmentScreen("TransferBanks") {
            // banksViewModelFactory is declared further down; the lambda reads it only when the
            // screen is built, by which time the component is fully constructed.
            TransferBanksFragment(banksViewModelFactory).apply { this.arguments = arguments.toBundle() }
        }

        override fun amountScreen(): Screen = FragmentScreen("TransferAmount") {
            // A Provider, so each call makes a new view model. Here this is the screens object
            // itself, given to the view model for onward navigation. A validation interactor is
            // built per callback over the same data manager and repository.
            TransferAmountInputFragment(Provider {
                TransferAmountViewModel(
                    this, dataManager, repository, { callback -> AmountValidationInteractor(dataManager, repository, callback) },
                    TransferAmountViewStateMapper(), AmountAnalyticsInteractor(sdkComponent.analytics()), router
                )
            }, dataManager)
        }

        override fun createResultScreen(params: TransferResultScreenParams): Screen = FragmentScreen("TransferResult") {
            // resultViewModelFactory and secondFactor are also declared further down; they are
            // read only when the navigator creates the fragment.
            TransferResultFragment(resultViewModelFactory, secondFactor).apply { this.arguments = params.toBundle() }
        }

        // The transfer is left for the screen it was opened over.
        override fun exitScreen(entryPoint: TransferArguments): Screen? = null
    }

    /**
     * Each banks view model gets a new banks interactor over the shared repository and data
     * manager.
     */
    private val banksViewModelFactory = object : TransferBanksViewModel.Factory {
        override fun create(arguments: TransferBankScreenArguments) = TransferBanksViewModel(
            BanksInteractor(repository, dataManager), bankCheckInteractorFactory, BanksAnalyticsInteractor(sdkComponent.analyticsReporter),
            dataManager, BanksStateMapper(), arguments
        )
    }

    private val secondFactor = object : SecondFactorScreenProvider {
        // The check is of the track the server named, answered under this key.
        override fun createScreen(title: Text, headerImageUrl: String?, headerTitle: Text?, token: String) =
            secondFactorScreen(CodeConfirmationParams.SecondFactor(requestKey(), token))

        // The same constant is placed in createScreen's params, so the key the code check answers
        // under and the key this provider reports always match.
        override fun requestKey() = "request_key_authorization"
    }

    // A transfer is signed with this graph's session key.
    private val hmacKey = UUID.randomUUID().toString()

    /**
     * Each result screen gets its own status interactor and a fresh agreement id provider; all of
     * them sign with this component's hmacKey.
     */
    private val statusInteractorFactory = object : TransferStatusInteractor.Factory {
        override fun create(params: TransferResultScreenParams, idempotencyTokenProvider: IdempotencyTokenProvider) =
            TransferStatusInteractor(repository, TransferAgreementIdProvider(sdkComponent.agreementsRepository), hmacKey, params, idempotencyTokenProvider)
    }

    /**
     * Over the SDK's balance interactor and app scopes with an empty second callback; its
     * updateBalance goes to the result view model.
     */
    private val balanceUpdater = BalanceUpdater(sdkComponent.getBalanceInteractor, { }, sdkComponent.appScopes)

    /**
     * The auto top-up callback always returns a failed Result instead of throwing, in line with
     * the repository's config that turns auto top-up off.
     */
    private val resultViewModelFactory = object : TransferResultViewModel.TransferResultViewModelFactory {
        override fun create(screenParams: TransferResultScreenParams) = TransferResultViewModel(
            sdkComponent.context, screenParams, statusInteractorFactory, TransferResultAnalyticsInteractor(sdkComponent.analyticsReporter),
            secondFactor,
            // The host is told of no transfer's end: it follows the balance.
            { },
            balanceUpdater::updateBalance,
            { _, _ -> Result.failure(UnsupportedOperationException("No auto top-up is offered")) },
            router,
            // Transfers by phone are to others: no bank of one's own is kept.
            { },
            deeplinkResolver,
        )
    }

    /**
     * Same file as the version 2 receiver screens use; the phone view model and its fragment get
     * this one instance.
     */
    private val preferences = sdkComponent.context.getSharedPreferences("bank_sdk_transfer", Context.MODE_PRIVATE)

    /**
     * The graph's entry point, opened by NavigationFragment for phone transfers. The Provider
     * makes a new view model on each call and hands it the screens object for the steps that
     * follow.
     */
    fun phoneFragment() = TransferPhoneInputFragment(
        Provider {
            TransferPhoneInputViewModel(
                dataManager, BanksInteractor(repository, dataManager), bankCheckInteractorFactory, router, screens, preferences,
                sdkComponent.analytics().reporter, sdkComponent.context.contentResolver
            )
        },
        { preferences }
    )
}
