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
 * user's account. The phone step, the list of all banks and the amount step are built; the result step is not joined yet.
 */
internal class TransferComponent(private val sdkComponent: SdkComponent, private val router: Router, arguments: TransferMainScreenArguments) {

    private val dataManager = DataManager().apply { transferProcessData = TransferProcessData(TransferArguments(arguments.agreementId)) }

    private val repository = TransferRepository(
        TransferAgreementIdProvider(sdkComponent.agreementsRepository),
        sdkComponent.retrofit.create(TransfersApi::class.java),
        Config(is2faEnabled = false),
        dataManager,
        TransferResultDataMapper(TransferResultDataMapper.Config(isAutoTopupEnabled = false))
    )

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

    private val screens = object : TransferScreens {
        override fun bankSelectionScreen(arguments: TransferBankScreenArguments): Screen = FragmentScreen("TransferBanks") {
            TransferBanksFragment(banksViewModelFactory).apply { this.arguments = arguments.toBundle() }
        }

        override fun amountScreen(): Screen = FragmentScreen("TransferAmount") {
            TransferAmountInputFragment(Provider {
                TransferAmountViewModel(
                    this, dataManager, repository, { callback -> AmountValidationInteractor(dataManager, repository, callback) },
                    TransferAmountViewStateMapper(), AmountAnalyticsInteractor(sdkComponent.analytics()), router
                )
            }, dataManager)
        }

        override fun createResultScreen(params: TransferResultScreenParams): Screen? = null

        // The transfer is left for the screen it was opened over.
        override fun exitScreen(entryPoint: TransferArguments): Screen? = null
    }

    private val banksViewModelFactory = object : TransferBanksViewModel.Factory {
        override fun create(arguments: TransferBankScreenArguments) = TransferBanksViewModel(
            BanksInteractor(repository, dataManager), bankCheckInteractorFactory, BanksAnalyticsInteractor(sdkComponent.analyticsReporter),
            dataManager, BanksStateMapper(), arguments
        )
    }

    private val preferences = sdkComponent.context.getSharedPreferences("bank_sdk_transfer", Context.MODE_PRIVATE)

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
