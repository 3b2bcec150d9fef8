/*
 * Declares what the payment screens' shared component gives them and how an activity makes it.
 * PaymentScreensComponent adds the screens' own services, analytics and web helpers to the
 * activity-supplied PaymentScreensDependencies it extends. PaymentScreensComponentHolderFactory
 * builds a PaymentScreensComponentImpl from the Koin instance and those dependencies, wrapped in a
 * PaymentScreensComponentHolder view model.
 */
package com.yandex.plus.pay.ui.internal.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.yandex.plus.pay.ui.internal.common.SslErrorResolverFactory
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.pay.ui.internal.di.PaymentScreensComponentHolder
import com.yandex.plus.pay.ui.internal.di.PaymentScreensComponentImpl
import com.yandex.plus.pay.ui.internal.feature.contacts.web.CollectContactsMessagesAdapter
import errorcontent.ErrorScreenContentFactory
import familyanalytics.FamilyWebConfig
import familyanalytics.PlusPayUiState
import familyinvite.FamilyInviteMessagesAdapter
import org.koin.core.Koin
import reporting.UpsaleAnalytics
import analytics.TarifficatorUpsaleAnalytics
import analytics.TarifficatorPaymentAnalytics
import diagnostics.Diagnostic
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.LinkPartnerAccountInteractor
import web.FamilyInviteWebHelper

/** What the payment screens (loading, 3-DS, upsale, family, contacts, partner account) are built from. */
internal interface PaymentScreensComponent : PaymentScreensDependencies {
    fun provideSslErrorResolverFactory(): SslErrorResolverFactory
    fun providePaymentErrorContentFactory(): ErrorScreenContentFactory
    fun provideLogger(): Logger
    fun providePaymentScreensService(): PaymentScreensService
    fun provideLinkPartnerAccountInteractor(): LinkPartnerAccountInteractor
    fun provideFamilyInviteMessagesAdapter(): FamilyInviteMessagesAdapter
    /**
     * CollectContactsFragment hands this adapter to its CollectContactsViewModel, which receives
     * the contacts page's raw messages.
     */
    fun provideCollectContactsMessagesAdapter(): CollectContactsMessagesAdapter
    /**
     * CollectContactsFragment sends this helper's headers() with the contacts page's request.
     */
    fun familyInviteWebHelper(): FamilyInviteWebHelper
    fun inviteAnalytics(): PlusPayUiState
    /**
     * The FamilyWebConfig returned here is what CollectContactsFragment passes to
     * BuiltinWebBridge.
     */
    fun webBridgeAnalytics(): FamilyWebConfig
    fun upsaleAnalytics(): UpsaleAnalytics
    fun tarifficatorUpsaleAnalytics(): TarifficatorUpsaleAnalytics
    fun tarifficatorPaymentAnalytics(): TarifficatorPaymentAnalytics
    fun diagnostic(): Diagnostic
}

/** Makes the activity's holder of the payment screens' component. */
internal class PaymentScreensComponentHolderFactory(
    private val koin: Koin,
    private val dependencies: PaymentScreensDependencies,
) : ViewModelProvider.Factory {
    /**
     * Whatever class is asked for, a new holder is built and cast to it; a class the holder is not
     * an instance of makes the cast throw ClassCastException.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.cast(PaymentScreensComponentHolder(PaymentScreensComponentImpl(koin, dependencies)))!!
}
