/*
 * Builds the phone-input and bank-list screens of version 2 transfers and the view-model factories
 * behind them. Both screens use one BankCheckInteractor factory, and the interactor it makes can
 * open the bank list itself through banksScreen, so a bank check that starts on the phone step can
 * lead to the list. All view models share one repository, either the caller's or a new one built
 * from the SDK's Retrofit. They also share one SharedPreferences file, which the phone fragment
 * gets too.
 */
package com.yandex.bank.sdk.di

import android.content.Context
import com.github.terrakok.cicerone.Router
import com.github.terrakok.cicerone.Screen
import com.github.terrakok.cicerone.androidx.FragmentScreen
import banksanalytics.BanksAnalyticsInteractor
import com.yandex.bank.core.navigation.toBundle
import com.yandex.bank.feature.transfer.version2.internal.data.Transfer2Repository
import com.yandex.bank.feature.transfer.version2.internal.network.Transfer2Api
import com.yandex.bank.feature.transfer.version2.internal.screens.banks.domain.BankCheckInteractor
import com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation.TransferBanksFragment
import com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation.TransferBanksViewModel
import com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation.ViewStateMapper
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.TransferPhoneInputFragment
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.TransferPhoneInputViewModel
import com.yandex.bank.sdk.di.modules.features.TransferVersion2AgreementIdProvider
import deeplinks.DeeplinkParser
import deeplinks.DeeplinkResolver
import com.yandex.bank.feature.transfer.version2.api.NavigationHelper

/**
 * Version 2's receiver screens, opened by its transfer form over the SDK's network for the user's account: the phone
 * step (a phone and its bank, checked to hold the phone's account) and the list of all banks.
 */
internal class Transfer2ScreensComponent(
    private val sdkComponent: SdkComponent,
    private val router: Router,
    private val deeplinkResolver: DeeplinkResolver,
    /** The transfer form's own, when the form opens these screens. */
    private val repository: Transfer2Repository = Transfer2Repository(
        sdkComponent.retrofit.create(Transfer2Api::class.java), DeeplinkParser(), TransferVersion2AgreementIdProvider(sdkComponent.agreementsRepository)
    ),
) {

    /**
     * A separate provider instance from the one inside the default repository, built over the same
     * agreements repository.
     */
    private val agreementIdProvider = TransferVersion2AgreementIdProvider(sdkComponent.agreementsRepository)

    /**
     * Eight values come from the caller for each check: sender, amount, comment, banks, tokens,
     * scope and the two callbacks. The repository, the provider, the resolver, a transferutils
     * parser, banksScreen and the router are this component's.
     */
    private val bankCheckInteractorFactory =
        BankCheckInteractor.BankCheckInteractorFactory { senderName, amount, sbpComment, banks, tokens, scope, onBankSelected, onBankCheckError ->
            BankCheckInteractor(
                repository, agreementIdProvider, deeplinkResolver, transferutils.DeeplinkParser(), ::banksScreen, router, senderName, amount,
                sbpComment, banks, tokens, scope, onBankSelected, onBankCheckError
            )
        }

    private val banksViewModelFactory = object : TransferBanksViewModel.Factory {
        // The navigation helper is an anonymous object that overrides nothing.
        override fun create(arguments: TransferBanksFragment.Arguments) = TransferBanksViewModel(
            repository, bankCheckInteractorFactory, BanksAnalyticsInteractor(sdkComponent.analyticsReporter), ViewStateMapper(), arguments,
            object : NavigationHelper {}, deeplinkResolver
        )
    }

    /**
     * Same file name and mode as TransferComponent's preferences, so both transfer versions read
     * and write the same stored values.
     */
    private val preferences = sdkComponent.context.getSharedPreferences("bank_sdk_transfer", Context.MODE_PRIVATE)

    private val phoneViewModelFactory = object : TransferPhoneInputViewModel.Factory {
        override fun create(arguments: TransferPhoneInputFragment.Arguments) = TransferPhoneInputViewModel(
            arguments, repository, bankCheckInteractorFactory, router, deeplinkResolver, preferences,
            sdkComponent.analytics().reporter, sdkComponent.context.contentResolver
        )
    }

    /**
     * The fragment gets a provider for the same preferences instance its view model receives.
     */
    fun phoneScreen(arguments: TransferPhoneInputFragment.Arguments): Screen = FragmentScreen("Transfer2Phone") {
        TransferPhoneInputFragment(phoneViewModelFactory) { preferences }.apply { this.arguments = arguments.toBundle() }
    }

    /**
     * Handed to the bank-check interactor as a function reference, so a check can open this list
     * with arguments of its own.
     */
    fun banksScreen(arguments: TransferBanksFragment.Arguments): Screen = FragmentScreen("Transfer2Banks") {
        TransferBanksFragment(banksViewModelFactory).apply { this.arguments = arguments.toBundle() }
    }
}
