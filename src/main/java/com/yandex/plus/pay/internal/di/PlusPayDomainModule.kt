/*
 * Builds the payment domain layer by wiring interactors from three sources: repositories from the
 * data module, loggers and reporters from the analytics modules, and context and SDK info from the
 * common module. Every interactor is created through a `lazy` delegate, so nothing is built until
 * it is first read. After that, the same instance is reused by every caller and by the other
 * interactors here that depend on it. Several instances are shared this way, among them the
 * subscription sync interactor, the Google subscription offers interactor, the reset-cache
 * interactor and a private invoice mapper. Billing access is not cached here and is read from the
 * data module on each use.
 */
package com.yandex.plus.pay.internal.di

import billing.BillingInteractor
import cache.ResetCacheInteractor
import com.yandex.plus.pay.common.internal.featureflags.PlusPayFlags
import com.yandex.plus.pay.common.internal.google.network.GooglePlayServicesInteractor
import com.yandex.plus.pay.internal.feature.accountlink.LinkPartnerAccountInteractorImpl
import com.yandex.plus.pay.internal.feature.balance.PlusPointsBalanceInteractorImpl
import com.yandex.plus.pay.internal.feature.cache.DefaultResetCacheInteractor
import com.yandex.plus.pay.internal.feature.contacts.CollectContactsInteractorImpl
import com.yandex.plus.pay.internal.feature.family.FamilyInviteInteractorImpl
import com.yandex.plus.pay.internal.feature.inapp.google.domain.GoogleConfigInteractorImpl
import com.yandex.plus.pay.internal.feature.inapp.google.domain.GooglePaymentInteractorImpl
import com.yandex.plus.pay.internal.feature.inapp.google.domain.GoogleProductDetailsInteractorImpl
import com.yandex.plus.pay.internal.feature.mailing.MailingAdsAgreementInteractorImpl
import com.yandex.plus.pay.internal.feature.native_.DefaultNativePaymentInteractor
import com.yandex.plus.pay.internal.feature.offers.CompositeOfferDetailsInteractorImpl
import com.yandex.plus.pay.internal.feature.offers.CompositeOffersInteractorImpl
import com.yandex.plus.pay.internal.feature.offers.DefaultOffersInteractor
import com.yandex.plus.pay.internal.feature.offers.post.CompositeOffersInAppPostProcessor
import com.yandex.plus.pay.internal.feature.payment.common.CreateInvoiceInteractorImpl
import com.yandex.plus.pay.internal.feature.payment.common.StartInvoiceInteractorImpl
import com.yandex.plus.pay.internal.feature.payment.common.SyncInvoiceInteractorImpl
import com.yandex.plus.pay.internal.feature.subscription.PollingSubscriptionSyncInteractor
import com.yandex.plus.pay.internal.feature.upsale.DefaultCompositeUpsaleInteractor
import com.yandex.plus.pay.internal.feature.user.DefaultUpdateUserInteractor
import com.yandex.plus.pay.internal.feature.user.UserInfoInteractorImpl

import common.PlusPayCommonModule

import invoice.InvoiceMapper
import invoice.InvoiceStatusMapper

import mobileoperator.DefaultOperatorInteractor

import offers.DefaultGoogleSubscriptionOffersInteractor
import offers.GoogleSubscriptionOffersInteractor

import postprocess.DefaultOffersPostProcessor

import subscription.SubscriptionSyncInteractor

import unnamed.PendingPurchasesInteractor

import com.yandex.plus.pay.internal.feature.upsale.DefaultUpsaleInteractor

import user.UserConsumer

/**
 * The four modules are public properties so callers can reach them. userConsumers and getPayFlags
 * are plain constructor parameters that survive only inside the lazy initializers that capture
 * them.
 */
internal class PlusPayDomainModule(
    val commonModule: PlusPayCommonModule,
    val dataModule: PlusPayDataModule,
    val analyticsModule: PlusPayAnalyticsModule,
    val dwhAnalyticsModule: PlusPayDwhAnalyticsModule,
    userConsumers: List<UserConsumer>,
    getPayFlags: () -> PlusPayFlags,
) {
    /**
     * Receives the flag supplier itself rather than one flag snapshot, so flag values are read
     * whenever the interactor invokes it.
     */
    val platformServiceInteractor by lazy { GooglePlayServicesInteractor(commonModule.context, getPayFlags) }

    /**
     * A single instance serves both nativeInteractor and operatorInteractor. Its
     * subscriptionReporter() result is taken once, when this property is first read.
     */
    val subscriptionSyncInteractor: SubscriptionSyncInteractor by lazy {
        PollingSubscriptionSyncInteractor(
            paymentRepository = dataModule.subscriptionStatusRepository,
            logger = analyticsModule.logger,
            metricaReporter = analyticsModule.subscriptionReporter()
        )
    }

    /**
     * Shared by offersInteractor and by the in-app post-processor inside
     * compositeOffersInteractor, so both work with one instance.
     */
    val googleSubscriptionOffersInteractor: GoogleSubscriptionOffersInteractor by lazy {
        DefaultGoogleSubscriptionOffersInteractor()
    }

    /**
     * Reading this first also builds platformServiceInteractor and
     * googleSubscriptionOffersInteractor. Declaration order in this class does not matter, because
     * each lazy resolves its dependencies at first read, not at construction.
     */
    val offersInteractor by lazy {
        DefaultOffersInteractor(
            googlePlayServicesInteractor = platformServiceInteractor,
            catalog = dataModule.catalogRepository,
            billingInteractor = billingInteractor,
            inAppSubscriptionOffersInteractor = googleSubscriptionOffersInteractor,
            logger = analyticsModule.logger,
            eventValidator = analyticsModule.eventValidator(),
            metricaReporter = analyticsModule.offersReporter()
        )
    }

    /**
     * The allowed-countries lambda calls getPayFlags() on every invocation, so later flag changes
     * are picked up. A null flag value is turned into an empty value by orEmpty instead of being
     * passed on as null.
     */
    val googleConfigInteractor by lazy {
        GoogleConfigInteractorImpl(
            billingInteractor = billingInteractor,
            metadataProvider = commonModule.sdkInfo.configMetadata(),
            getAllowedCountriesFlag = { getPayFlags().allowedCountriesFlag.value.orEmpty() }
        )
    }

    /**
     * Receives the same catalogRepository that offersInteractor uses and the same
     * plusPointsBalanceRepository that plusPointsBalanceInteractor uses. The user repository
     * passed here is userStatusRepository, not the userInfoRepository given to userInfoInteractor.
     */
    val resetCacheInteractor: ResetCacheInteractor by lazy {
        DefaultResetCacheInteractor(
            logger = analyticsModule.logger,
            catalog = dataModule.catalogRepository,
            userInfoRepository = dataModule.userStatusRepository,
            plusPointsBalanceRepository = dataModule.plusPointsBalanceRepository,
            offersPostProcessorsErrorSource = dataModule.compositeOffersRepository()
        )
    }

    /**
     * The only place userConsumers is used. Reading this property also forces resetCacheInteractor
     * to be built if it does not exist yet.
     */
    val updateUserInteractor by lazy {
        DefaultUpdateUserInteractor(
            plusPayUserDependentComponents = userConsumers,
            resetCacheInteractor = resetCacheInteractor,
            plusSdkAccountProvider = dataModule.accountProvider()
        )
    }

    /**
     * Like googlePaymentInteractor and googlePendingPurchasesInteractor, this reads the
     * billingInteractor getter once, when built, and keeps that instance.
     */
    val googleProductDetailsInteractor by lazy { GoogleProductDetailsInteractorImpl(billingInteractor) }

    val googlePaymentInteractor by lazy {
        GooglePaymentInteractorImpl(
            billingInteractor = billingInteractor,
            getSubscriptionRepository = dataModule.subscriptionPurchaseRepository,
            metadataProvider = commonModule.sdkInfo.paymentMetadata(),
        )
    }

    val googlePendingPurchasesInteractor by lazy { PendingPurchasesInteractor(billingInteractor) }

    /**
     * Shares subscriptionSyncInteractor with operatorInteractor. The backend settings interactor
     * is obtained through settingsModule() once, at creation.
     */
    val nativeInteractor by lazy {
        DefaultNativePaymentInteractor(
            colorProvider = analyticsModule.payReporter(),
            subscriptionSyncInteractor = subscriptionSyncInteractor,
            logger = analyticsModule.logger,
            backendSettingsInteractor = dataModule.settingsModule().backendSettingsInteractor(),
            metricaReporter = analyticsModule.subscriptionReporter(),
            environment = commonModule.sdkInfo.environment(),
        )
    }

    val operatorInteractor by lazy {
        DefaultOperatorInteractor(
            colorProvider = analyticsModule.payReporter(),
            operatorRepository = dataModule.operatorRepository,
            subscriptionSyncInteractor = subscriptionSyncInteractor
        )
    }

    /**
     * Uses only the plain upsale repository. compositeUpsaleInteractor below additionally takes
     * the DWH upsale analytics as its mapper.
     */
    val upsaleInteractor by lazy {
        DefaultUpsaleInteractor(
            logger = analyticsModule.logger,
            upsaleRepository = dataModule.upsaleRepository,
        )
    }

    val compositeUpsaleInteractor by lazy {
        DefaultCompositeUpsaleInteractor(
            logger = analyticsModule.logger,
            compositeUpsaleRepository = dataModule.compositeUpsaleRepository,
            upsaleMapper = dwhAnalyticsModule.upsaleAnalytics,
        )
    }

    /**
     * isTestEnvironment is read once, when this interactor is created, and its value is fixed from
     * then on.
     */
    val userInfoInteractor by lazy {
        UserInfoInteractorImpl(
            isTestEnvironment = commonModule.isTestEnvironment,
            userInfoRepository = dataModule.userInfoRepository,
            logger = analyticsModule.logger,
        )
    }

    val plusPointsBalanceInteractor by lazy {
        PlusPointsBalanceInteractorImpl(dataModule.plusPointsBalanceRepository)
    }

    /**
     * No offer-details processors are supplied. The two post-processors are listed in this order:
     * the default one first, then the in-app one, which uses billing and the shared Google
     * subscription offers interactor.
     */
    val compositeOffersInteractor by lazy {
        CompositeOffersInteractorImpl(
            dataModule.compositeOffersRepository(),
            compositeOfferDetailsProcessors = emptyList(),
            offersPostProcessors = listOf(
                DefaultOffersPostProcessor(analyticsModule.logger),
                CompositeOffersInAppPostProcessor(
                    billingInteractor = billingInteractor,
                    googleSubscriptionOffersInteractor = googleSubscriptionOffersInteractor,
                    logger = analyticsModule.logger,
                    metricaReporter = analyticsModule.offersReporter(),
                )
            ),
            plusSdkAccountProvider = dataModule.accountProvider(),
            logger = analyticsModule.logger,
            commonTracer = analyticsModule.tracer(),
            dwhAnalyticsDispatcher = dwhAnalyticsModule.offersAnalytics,
        )
    }

    /**
     * createInvoiceInteractor, startInvoiceInteractor and syncInvoiceInteractor all share
     * invoiceMapper. Each one calls dataModule.paymentRepository() separately when it is built;
     * only this one also receives the test-environment flag.
     */
    val createInvoiceInteractor by lazy {
        CreateInvoiceInteractorImpl(
            isTestEnvironment = commonModule.isTestEnvironment,
            paymentRepository = dataModule.paymentRepository(),
            colorProvider = analyticsModule.payReporter(),
            invoiceMapper = invoiceMapper,
            logger = analyticsModule.logger
        )
    }

    val startInvoiceInteractor by lazy {
        StartInvoiceInteractorImpl(
            paymentRepository = dataModule.paymentRepository(),
            invoiceMapper = invoiceMapper,
            logger = analyticsModule.logger
        )
    }

    /**
     * The only invoice interactor that also gets invoiceSyncRepository in addition to the payment
     * repository.
     */
    val syncInvoiceInteractor by lazy {
        SyncInvoiceInteractorImpl(
            paymentRepository = dataModule.paymentRepository(),
            invoiceSyncRepository = dataModule.invoiceSyncRepository,
            invoiceMapper = invoiceMapper,
            logger = analyticsModule.logger
        )
    }

    /**
     * Calls compositeOffersRepository() again when it is built, separately from
     * compositeOffersInteractor and resetCacheInteractor.
     */
    val compositeOfferDetailsInteractor by lazy {
        CompositeOfferDetailsInteractorImpl(
            dataModule.compositeOffersRepository(),
            logger = analyticsModule.logger
        )
    }

    val familyInviteInteractor by lazy {
        FamilyInviteInteractorImpl(
            familyInviteRepository = dataModule.familyInviteRepository,
            logger = analyticsModule.logger
        )
    }

    val mailingAdsAgreementInteractor by lazy {
        MailingAdsAgreementInteractorImpl(
            mailingAdsAgreementRepository = dataModule.mailingAdsAgreementRepository,
            logger = analyticsModule.logger
        )
    }

    val collectContactsInteractor by lazy {
        CollectContactsInteractorImpl(
            collectContactsRepository = dataModule.collectContactsRepository,
            logger = analyticsModule.logger
        )
    }

    val linkPartnerAccountInteractor by lazy {
        LinkPartnerAccountInteractorImpl(
            linkPartnerAccountsRepository = dataModule.linkPartnerAccountsRepository,
            androidx.camera.core.d_2()
        )
    }

    /**
     * Private and lazy, so it is built together with its status mapper when the first invoice
     * interactor is created, then reused by the other two.
     */
    private val invoiceMapper: InvoiceMapper by lazy { InvoiceMapper(InvoiceStatusMapper()) }

    /**
     * A custom getter with no backing field, so each access returns whatever
     * dataModule.billingInteractor holds at that moment. The lazy interactors above keep the value
     * they received when they were built.
     */
    private val billingInteractor: BillingInteractor
        get() = dataModule.billingInteractor
}
