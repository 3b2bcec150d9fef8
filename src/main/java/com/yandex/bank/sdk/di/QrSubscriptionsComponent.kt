package com.yandex.bank.sdk.di

import com.yandex.bank.feature.qr.payments.internal.network.QrPaymentsApi
import com.yandex.bank.feature.qr.payments.internal.screens.list.data.QrSubscriptionsListRepository
import com.yandex.bank.feature.qr.payments.internal.screens.list.presentation.QrSubscriptionListViewModel
import com.yandex.bank.sdk.di.modules.features.QrPaymentsAgreementIdProvider
import javax.inject.Provider
import navigation.Router
import com.yandex.bank.feature.qr.payments.internal.screens.list.data.SubscriptionManagementRemoteConfig

/**
 * The QR subscriptions screen's graph: the subscriptions of the user's account through the SDK's network; the screen
 * closes with [router].
 */
internal class QrSubscriptionsComponent(sdkComponent: SdkComponent, router: Router) {

    private val repository = QrSubscriptionsListRepository(
        sdkComponent.retrofit.create(QrPaymentsApi::class.java),
        QrPaymentsAgreementIdProvider(sdkComponent.agreementsRepository),
        // The SDK's remote config has no such flag, so subscriptions are listed for the user's account.
        SubscriptionManagementRemoteConfig { false }
    )

    val viewModelProvider = Provider { QrSubscriptionListViewModel(repository, sdkComponent.analytics(), router::exit) }
}
