/*
 * Builds the account-details view model factory: one interactor over a repository on a Retrofit
 * AccountDetailsApi is created with the component and shared by every view model the factory
 * makes, each of which also gets its screen's params and the deeplink resolver.
 */
package com.yandex.bank.sdk.di

import com.yandex.bank.feature.accountdetails.internal.data.AccountDetailsRepository
import com.yandex.bank.feature.accountdetails.internal.interactors.AccountDetailsInteractor
import com.yandex.bank.feature.accountdetails.internal.network.AccountDetailsApi
import com.yandex.bank.feature.accountdetails.internal.screens.accountdetails.AccountDetailsParams
import com.yandex.bank.feature.accountdetails.internal.screens.accountdetails.AccountDetailsViewModel
import deeplinks.DeeplinkResolver

/**
 * The account-details screen's graph: its view model loads through the SDK's network and opens
 * links with [deeplinkResolver].
 */
internal class AccountDetailsComponent(sdkComponent: SdkComponent, deeplinkResolver: DeeplinkResolver) {

    /**
     * Created once per component, so all view models from one component share it.
     */
    private val interactor = AccountDetailsInteractor(
        AccountDetailsRepository(sdkComponent.retrofit.create(AccountDetailsApi::class.java))
    )

    val viewModelFactory = object : AccountDetailsViewModel.Factory {
        override fun create(params: AccountDetailsParams) = AccountDetailsViewModel(params, interactor, deeplinkResolver)
    }
}
