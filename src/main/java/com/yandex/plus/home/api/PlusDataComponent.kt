/*
 * Declares the shared data layer that the SDK's components read: repositories, interactors,
 * holders and stores, exposed as properties, plus getters for the Plus-info repository, the
 * experiments and configuration managers, and the two purchase interactors. Nothing here holds
 * state itself; the implementation decides how each object is made and shared. initialize starts
 * the process-wide loading, and the nested interfaces type the module manager, plaque store and
 * configuration lookup that the properties and getters return.
 */
package com.yandex.plus.home.api

import balances.ViewStateHolder
import billing.GoogleBillingConfigInteractor
import com.yandex.plus.core.data.configuration.SdkConfiguration
import com.yandex.plus.home.analytics.PlusWebHomePurchaseReporter
import com.yandex.plus.home.api.prefetch.PrefetchApi
import com.yandex.plus.home.banksdk.BankProviderInternal
import com.yandex.plus.home.banksdk.WalletProviderInternal
import com.yandex.plus.home.network.repository.PlusRepository
import com.yandex.plus.home.network.urls.PlusSdkUrlProviders
import com.yandex.plus.home.subscription.composite.CompositeSubscriptionInfoHolder
import com.yandex.plus.home.subscription.product.SubscriptionInfoHolder
import com.yandex.plus.home.utils.LogsFileManager
import com.yandex.plus.ui.core.theme.PlusTheme
import counter.PlusCounterInteractor
import experiments.ExperimentsManager
import familyinvite.InviteToFamilyRepository
import facade.PlusFacade
import geo.ProductInfoHolder
import com.yandex.plus.home.settings.domain.SettingsRepository
import homeconfig.HomeConfigurationInteractor
import interactor.PurchaseNativeSubscriptionInteractor
import interactor.PurchaseSubscriptionInteractor
import kotlinx.coroutines.flow.StateFlow
import metrica.PlusSdkConfig
import redalerts.RedAlertsRepository
import redalerts.RedAlertsStorage
import repository.ExperimentsRepository
import strings.StringsResolver
import tracing.PayTraceLogger
import user.UserRepository

/** The SDK's data layer: the repositories, interactors and stores that the components share. */
internal interface PlusDataComponent {
    val settingsRepository: SettingsRepository
    val plusFacade: PlusFacade
    val purchaseReporter: PlusWebHomePurchaseReporter
    val googleBillingConfigInteractor: GoogleBillingConfigInteractor
    val urlProviders: PlusSdkUrlProviders
    val plusCounterInteractor: PlusCounterInteractor
    val productInfoStore: ProductInfoHolder
    val viewStateHolder: ViewStateHolder
    /**
     * Typed as the metrica package's PlusSdkConfig, not the host's config class of the same name.
     */
    val metricaIdsProvider: PlusSdkConfig
    val subscriptionInfoHolder: SubscriptionInfoHolder
    /**
     * A separate holder from subscriptionInfoHolder, so a reader that needs both must read each.
     */
    val compositeSubscriptionInfoHolder: CompositeSubscriptionInfoHolder
    val logsFileManager: LogsFileManager
    /**
     * May be null, so a reader must handle having no logs directory.
     */
    val logsDirectory: String?
    val stringsResolver: StringsResolver
    /**
     * A StateFlow always has a current theme, and collectors get every later change.
     */
    val homeTheme: StateFlow<PlusTheme>
    /**
     * Both the wallet and bank providers may be null, and callers must check them before use.
     */
    val walletProvider: WalletProviderInternal?
    val bankProvider: BankProviderInternal?
    val homeConfigurationInteractor: HomeConfigurationInteractor
    val traceLogger: PayTraceLogger
    val experimentsRepository: ExperimentsRepository
    /**
     * Typed by the member-less interfaces declared below, so the interface alone gives callers
     * nothing to call on them.
     */
    val sdkModulesManager: SdkModulesManager
    val plaqueDataStore: PlaqueDataStore
    val redAlertsRepository: RedAlertsRepository
    val redAlertsStorage: RedAlertsStorage
    val userRepository: UserRepository
    val familyInviteRepository: InviteToFamilyRepository
    val prefetchApi: PrefetchApi

    /** Starts loading what the SDK keeps for the whole process: the experiments. */
    fun initialize()

    /** The user's badges and Plus state from the plus backend, shared by every host screen. */
    fun getPlusInfoRepository(): PlusRepository

    fun getExperimentsManager(): ExperimentsManager

    /**
     * The result is a fun interface, so an implementation can return a lambda.
     */
    fun getSdkConfigurationManager(): SdkConfigurationManager

    fun getPurchaseNativeSubscriptionInteractor(): PurchaseNativeSubscriptionInteractor

    /**
     * The in-app path is typed by the general PurchaseSubscriptionInteractor, not the native
     * interactor's type.
     */
    fun getPurchaseInAppSubscriptionInteractor(): PurchaseSubscriptionInteractor

    /** The SDK modules that the host has on board. */
    interface SdkModulesManager

    /** The plaque widget's stored state. */
    interface PlaqueDataStore

    /** The SDK configuration that the backend gave; null while none is loaded. */
    fun interface SdkConfigurationManager {
        fun getSdkConfiguration(): SdkConfiguration?
    }
}
