/*
 * Builds the payment screens' services: calls to the host-supplied dependencies are delegated, and
 * the remaining services are taken from Koin or made here. The logger, the screens service and the
 * partner account interactor are fetched from Koin lazily under a lock, once per component, and
 * the analytics built on the logger are cached the same way. The error content factory, message
 * adapters, web helper, payment analytics and diagnostic are made anew on each call. One Gson and
 * the core dispatcher, fetched at construction, back both web message adapters.
 */
package com.yandex.plus.pay.ui.internal.di

import com.yandex.plus.pay.ui.internal.common.SslErrorResolverFactory
import com.google.gson.Gson
import com.yandex.plus.pay.ui.common.internal.error.content.DefaultPaymentErrorContentFactory
import com.yandex.plus.pay.ui.internal.common.KoinSslErrorResolverFactory
import com.yandex.plus.pay.ui.internal.feature.contacts.web.CollectContactsMessagesAdapterImpl
import com.yandex.plus.pay.ui.internal.feature.family.web.FamilyInviteMessagesAdapterImpl
import com.yandex.plus.pay.ui.internal.feature.contacts.web.CollectContactsMessagesAdapter
import com.yandex.plus.pay.ui.core.internal.di.KoinModules
import account.AccountFlowHolder
import familyanalytics.FamilyWebConfig
import familyanalytics.LoggedFamilyInviteAnalytics
import familyanalytics.PlusPayUiState
import familyinvite.FamilyInviteMessagesAdapter
import kotlinx.coroutines.CoroutineDispatcher
import com.yandex.plus.core.analytics.logging.Logger
import org.koin.core.Koin
import analytics.TarifficatorUpsaleAnalytics
import analytics.LoggedTarifficatorPaymentAnalytics
import analytics.TarifficatorPaymentAnalytics
import diagnostics.Diagnostic
import diagnostics.LoggedDiagnostic
import reporting.LoggedUpsaleAnalytics
import reporting.UpsaleAnalytics
import errorcontent.ErrorScreenContentFactory as PaymentErrorContentFactory
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.LinkPartnerAccountInteractor
import web.FamilyInviteWebHelper

internal class PaymentScreensComponentImpl(
    private val koin: Koin,
    private val dependencies: PaymentScreensDependencies
) : PaymentScreensComponent, PaymentScreensDependencies by dependencies {
    /**
     * Made once per component, so every caller gets the same factory.
     */
    private val sslErrorResolverFactory = KoinSslErrorResolverFactory(koin)

    override fun provideSslErrorResolverFactory(): SslErrorResolverFactory = sslErrorResolverFactory

    /**
     * resourceProvider comes from the delegated dependencies, and a new factory is built on each
     * call.
     */
    override fun providePaymentErrorContentFactory(): PaymentErrorContentFactory =
        DefaultPaymentErrorContentFactory(resourceProvider())

    /**
     * Fetched on first use rather than at construction, and the lock makes concurrent first calls
     * resolve Koin only once; the analytics below read it too.
     */
    private val logger: Logger by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        koin.get<Logger>()
    }

    override fun provideLogger(): Logger = logger

    private val paymentScreensService: PaymentScreensService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        koin.get<PaymentScreensService>()
    }

    override fun providePaymentScreensService(): PaymentScreensService = paymentScreensService

    private val linkPartnerAccountInteractor: LinkPartnerAccountInteractor by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        koin.get<LinkPartnerAccountInteractor>()
    }

    override fun provideLinkPartnerAccountInteractor(): LinkPartnerAccountInteractor = linkPartnerAccountInteractor

    /**
     * Both message adapters share the one Gson and the core dispatcher held in the fields below.
     */
    override fun provideFamilyInviteMessagesAdapter(): FamilyInviteMessagesAdapter =
        FamilyInviteMessagesAdapterImpl(gson, dispatcher)

    override fun provideCollectContactsMessagesAdapter(): CollectContactsMessagesAdapter =
        CollectContactsMessagesAdapterImpl(gson, dispatcher)

    /**
     * Resolves AccountFlowHolder from Koin on each call and wraps it in a new helper.
     */
    override fun familyInviteWebHelper(): FamilyInviteWebHelper = FamilyInviteWebHelper(koin.get<AccountFlowHolder>())

    /** The family invite's events and its page's diagnostics go to the pay UI's log. */
    private val familyInviteAnalytics by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LoggedFamilyInviteAnalytics(logger) }

    /**
     * One logged analytics object serves both this and webBridgeAnalytics, so invite state and web
     * bridge calls reach the same instance.
     */
    override fun inviteAnalytics(): PlusPayUiState = familyInviteAnalytics

    override fun webBridgeAnalytics(): FamilyWebConfig = familyInviteAnalytics

    /** The upsale screen's events go to the pay UI's log. */
    private val upsaleAnalytics by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LoggedUpsaleAnalytics(logger) }

    override fun upsaleAnalytics(): UpsaleAnalytics = upsaleAnalytics

    /**
     * Returns the same instance as upsaleAnalytics, seen through the tarifficator interface.
     */
    override fun tarifficatorUpsaleAnalytics(): TarifficatorUpsaleAnalytics = upsaleAnalytics

    /** The 3-D Secure page's events and faults go to the pay UI's log. */
    override fun tarifficatorPaymentAnalytics(): TarifficatorPaymentAnalytics = LoggedTarifficatorPaymentAnalytics(logger)

    /**
     * Unlike the cached analytics, a new diagnostic is made on each call, and it writes to the
     * shared logger.
     */
    override fun diagnostic(): Diagnostic = LoggedDiagnostic(logger)

    private val gson = Gson()
    /**
     * Resolved from Koin under the core dispatcher qualifier while the component is constructed,
     * so a missing binding fails at creation rather than when an adapter is requested.
     */
    private val dispatcher: CoroutineDispatcher =
        koin.get<CoroutineDispatcher>(KoinModules.CORE_DISPATCHER)
}
