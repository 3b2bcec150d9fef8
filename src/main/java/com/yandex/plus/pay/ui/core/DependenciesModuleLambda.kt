/*
 * Builds the root-scope dependency graph for the payment UI. Each invoke call creates twenty
 * BeanDefinitions of kind Singleton in Scopes.ROOT, plus a twenty-first only when a
 * TransactionUIFactory was supplied. It passes each definition with its index key to b_2.h, and
 * queues the result in eagerInstances when the module is flagged createdAtStart. Most definitions
 * hand back a constructor value or the result of an InternalDependencies getter; three take a
 * caller override and fall back to a built default when it is null. The definition lambdas run
 * only when a definition is resolved, so the InternalDependencies getters are called then, not
 * while invoke runs.
 */
package com.yandex.plus.pay.ui.core

import com.yandex.plus.home.common.utils.StartForResultHelper
import com.google.i18n.phonenumbers.b_2
import com.yandex.plus.core.strings.PlusSdkBrandType
import com.yandex.plus.pay.PlusPay
import com.yandex.plus.pay.ui.core.internal.config.PlusPayAvatarProvider
import com.yandex.plus.pay.ui.core.internal.utils.PaymentActivityResultManager
import hostinfo.HostInfoProvider
import koinindex.IndexKeys
import koinmodule.KoinModule
import koinnamed.Qualifiers
import koinqualifier.Qualifier
import koinscopes.Scopes
import com.yandex.plus.core.analytics.logging.Logger
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import payinternal.InternalDependencies
import com.yandex.plus.pay.internal.PlusPayInternal
import productinfo.ProductInfoHolder
import purchase.PlusPurchaseState
import reporters.AnalyticsReporter
import reporters.LoggingReporter
import sdksettings.PlusSdkSettings
import subscription.SubscriptionStore
import transactionui.TransactionUI
import transactionui.TransactionUIFactory
import transactionui.TransactionUIHolder
import uiconfig.AuthorizationUrlProvider
import uiconfig.PlusPayConfig
import uiconfig.UrlLauncher
import uiconfig.UserAvatarProvider
import uistrings.PaymentConfigSource
import urllauncher.UrlLauncherImpl

/**
 * Serves as the module-building function that PlusPayUIProviderLambda hands to
 * ViewBindings.createModule, and holds every value the definitions return, so what the module can
 * hand out is fixed when this object is constructed. The nullable parameters are optional
 * overrides: stringsProvider, userAvatarProvider and urlLauncher have defaults inside invoke,
 * while a null transactionUIFactory is still registered as null and also suppresses the
 * TransactionUI definition. koinId is forwarded only to PaymentActivityResultManager.
 */
internal class DependenciesModuleLambda(
    private val transactionUIFactory: TransactionUIFactory?,
    private val plusPay: PlusPay,
    private val plusPayInternal: PlusPayInternal,
    private val uiConfiguration: PlusPayConfig,
    private val internalDependencies: InternalDependencies,
    private val authorizationUrlProvider: AuthorizationUrlProvider,
    private val actualBrandType: PlusSdkBrandType,
    private val stringsProvider: PaymentConfigSource?,
    private val actualStringsProvider: PaymentConfigSource,
    private val logger: Logger,
    private val externalReporters: AnalyticsReporter,
    private val userAvatarProvider: UserAvatarProvider?,
    private val urlLauncher: UrlLauncher?,
    private val koinId: String
) : (KoinModule) -> Unit {

    /**
     * Every definition uses Kind.Singleton, the same scopeQualifier and an empty secondaryTypes
     * list, so each one is told apart only by its primary type plus an optional name qualifier.
     */
    override fun invoke(module: KoinModule) {
        // All definitions share the root scope, so their index keys differ only by primary type
        // and qualifier; two definitions with equal type and qualifier would produce the same key.
        val scopeQualifier: Qualifier = Scopes.ROOT

        // Returns the PlusPay object passed to the constructor on every resolution; nothing is
        // built here.
        val definition1 = BeanDefinition<PlusPay>(
            scopeQualifier = scopeQualifier,
            primaryType = PlusPay::class,
            qualifier = null,
            definition = instanceDefinition@ { _ ->
                this@DependenciesModuleLambda.plusPay
            },
            kind = Kind.Singleton,
            secondaryTypes = emptyList()
        )
        // The index key is derived from the primary type, a null qualifier and the root scope; the
        // trailing false and the returned value come from b_2.h, and the same pattern repeats for
        // every definition below.
        val factory1 = b_2.h(definition1, module, IndexKeys.indexKey(definition1.primaryType, null, scopeQualifier), false)
        // Only a module flagged createdAtStart queues the value in eagerInstances; otherwise
        // nothing more is done with it here.
        if (module.createdAtStart) {
            module.eagerInstances.add(factory1)
        }


        // The caller passes the same object for plusPay and plusPayInternal, cast to
        // PlusPayInternal, so these two keys hand out one instance under two types.
        val definition2 = BeanDefinition<PlusPayInternal>(
            scopeQualifier = scopeQualifier,
            primaryType = PlusPayInternal::class,
            qualifier = null,
            definition = instanceDefinition@ { _ ->
                this@DependenciesModuleLambda.plusPayInternal
            },
            kind = Kind.Singleton,
            secondaryTypes = emptyList()
        )
        val factory2 = b_2.h(definition2, module, IndexKeys.indexKey(definition2.primaryType, null, scopeQualifier), false)
        if (module.createdAtStart) {
            module.eagerInstances.add(factory2)
        }


        val definition3 = BeanDefinition<PlusPayConfig>(
            scopeQualifier = scopeQualifier,
            primaryType = PlusPayConfig::class,
            qualifier = null,
            definition = instanceDefinition@ { _ ->
                this@DependenciesModuleLambda.uiConfiguration
            },
            kind = Kind.Singleton,
            secondaryTypes = emptyList()
        )
        val factory3 = b_2.h(definition3, module, IndexKeys.indexKey(definition3.primaryType, null, scopeQualifier), false)
        if (module.createdAtStart) {
            module.eagerInstances.add(factory3)
        }


        // Unlike the pass-through definitions around it, this wraps getHostInfo() in a new
        // HostInfoProvider at the moment the definition runs, so the host info used is whatever
        // the getter returns then.
        val definition4 = BeanDefinition<HostInfoProvider>(
            scopeQualifier = scopeQualifier,
            primaryType = HostInfoProvider::class,
            qualifier = null,
            definition = instanceDefinition@ { _ ->
                HostInfoProvider(this@DependenciesModuleLambda.internalDependencies.getHostInfo())
            },
            kind = Kind.Singleton,
            secondaryTypes = emptyList()
        )
        val factory4 = b_2.h(definition4, module, IndexKeys.indexKey(definition4.primaryType, null, scopeQualifier), false)
        if (module.createdAtStart) {
            module.eagerInstances.add(factory4)
        }


        val definition5 = BeanDefinition<AuthorizationUrlProvider>(
            scopeQualifier = scopeQualifier,
            primaryType = AuthorizationUrlProvider::class,
            qualifier = null,
            definition = instanceDefinition@ { _ ->
                this@DependenciesModuleLambda.authorizationUrlProvider
            },
            kind = Kind.Singleton,
            secondaryTypes = emptyList()
        )
        val factory5 = b_2.h(definition5, module, IndexKeys.indexKey(definition5.primaryType, null, scopeQualifier), false)
        if (module.createdAtStart) {
            module.eagerInstances.add(factory5)
        }


        // Both String definitions need a named qualifier: without one they would share the key
        // (String, null, root) and could not be told apart, so a consumer must ask for the
        // matching name to get the version name rather than the service name.
        val named1: Qualifier = Qualifiers.named("VERSION_NAME_KEY")
        val definition6 = BeanDefinition<String>(
            scopeQualifier = scopeQualifier,
            primaryType = String::class,
            qualifier = named1,
            definition = instanceDefinition@ { _ ->
                this@DependenciesModuleLambda.internalDependencies.getVersionName()
            },
            kind = Kind.Singleton,
            secondaryTypes = emptyList()
        )
        // The qualifier is part of this index key, which keeps this entry distinct from the
        // SERVICE_NAME_KEY entry that follows.
        val factory6 = b_2.h(definition6, module, IndexKeys.indexKey(definition6.primaryType, named1, scopeQualifier), false)
        if (module.createdAtStart) {
            module.eagerInstances.add(factory6)
        }


        val named2: Qualifier = Qualifiers.named("SERVICE_NAME_KEY")
        val definition7 = BeanDefinition<String>(
            scopeQualifier = scopeQualifier,
            primaryType = String::class,
            qualifier = named2,
            definition = instanceDefinition@ { _ ->
                this@DependenciesModuleLambda.internalDependencies.getServiceName()
            },
            kind = Kind.Singleton,
            secondaryTypes = emptyList()
        )
        val factory7 = b_2.h(definition7, module, IndexKeys.indexKey(definition7.primaryType, named2, scopeQualifier), false)
        if (module.createdAtStart) {
            module.eagerInstances.add(factory7)
        }


        // The SubscriptionStore is fetched from internalDependencies when the definition runs; the
        // caller reads the same getter's logging config while building the logger.
        val definition8 = BeanDefinition<SubscriptionStore>(
            scopeQualifier = scopeQualifier,
            primaryType = SubscriptionStore::class,
            qualifier = null,
            definition = instanceDefinition@ { _ ->
                this@DependenciesModuleLambda.internalDependencies.getSubscriptionStore()
            },
            kind = Kind.Singleton,
            secondaryTypes = emptyList()
        )
        val factory8 = b_2.h(definition8, module, IndexKeys.indexKey(definition8.primaryType, null, scopeQualifier), false)
        if (module.createdAtStart) {
            module.eagerInstances.add(factory8)
        }


        val definition9 = BeanDefinition<PlusPurchaseState>(
            scopeQualifier = scopeQualifier,
            primaryType = PlusPurchaseState::class,
            qualifier = null,
            definition = instanceDefinition@ { _ ->
                this@DependenciesModuleLambda.internalDependencies.getLocaleProvider()
            },
            kind = Kind.Singleton,
            secondaryTypes = emptyList()
        )
        val factory9 = b_2.h(definition9, module, IndexKeys.indexKey(definition9.primaryType, null, scopeQualifier), false)
        if (module.createdAtStart) {
            module.eagerInstances.add(factory9)
        }


        val definition10 = BeanDefinition<ProductInfoHolder>(
            scopeQualifier = scopeQualifier,
            primaryType = ProductInfoHolder::class,
            qualifier = null,
            definition = instanceDefinition@ { _ ->
                this@DependenciesModuleLambda.internalDependencies.getProductInfoHolder()
            },
            kind = Kind.Singleton,
            secondaryTypes = emptyList()
        )
        val factory10 = b_2.h(definition10, module, IndexKeys.indexKey(definition10.primaryType, null, scopeQualifier), false)
        if (module.createdAtStart) {
            module.eagerInstances.add(factory10)
        }


        val definition11 = BeanDefinition<PlusSdkBrandType>(
            scopeQualifier = scopeQualifier,
            primaryType = PlusSdkBrandType::class,
            qualifier = null,
            definition = instanceDefinition@ { _ ->
                this@DependenciesModuleLambda.actualBrandType
            },
            kind = Kind.Singleton,
            secondaryTypes = emptyList()
        )
        val factory11 = b_2.h(definition11, module, IndexKeys.indexKey(definition11.primaryType, null, scopeQualifier), false)
        if (module.createdAtStart) {
            module.eagerInstances.add(factory11)
        }


        // Uses the caller's stringsProvider when it is non-null and otherwise
        // actualStringsProvider. For example, with stringsProvider = null the registered
        // PaymentConfigSource is actualStringsProvider, which the caller builds from a
        // PlusSdkStringsResolverImpl; when stringsProvider is non-null, the caller has made both
        // arguments the same object anyway.
        val definition12 = BeanDefinition<PaymentConfigSource>(
            scopeQualifier = scopeQualifier,
            primaryType = PaymentConfigSource::class,
            qualifier = null,
            definition = instanceDefinition@ { _ ->
                this@DependenciesModuleLambda.stringsProvider ?: this@DependenciesModuleLambda.actualStringsProvider
            },
            kind = Kind.Singleton,
            secondaryTypes = emptyList()
        )
        val factory12 = b_2.h(definition12, module, IndexKeys.indexKey(definition12.primaryType, null, scopeQualifier), false)
        if (module.createdAtStart) {
            module.eagerInstances.add(factory12)
        }


        val definition13 = BeanDefinition<Logger>(
            scopeQualifier = scopeQualifier,
            primaryType = Logger::class,
            qualifier = null,
            definition = instanceDefinition@ { _ ->
                this@DependenciesModuleLambda.logger
            },
            kind = Kind.Singleton,
            secondaryTypes = emptyList()
        )
        val factory13 = b_2.h(definition13, module, IndexKeys.indexKey(definition13.primaryType, null, scopeQualifier), false)
        if (module.createdAtStart) {
            module.eagerInstances.add(factory13)
        }


        // externalReporters is typed as AnalyticsReporter; the caller passes its PlusSdkReporters
        // bundle here.
        val definition14 = BeanDefinition<AnalyticsReporter>(
            scopeQualifier = scopeQualifier,
            primaryType = AnalyticsReporter::class,
            qualifier = null,
            definition = instanceDefinition@ { _ ->
                this@DependenciesModuleLambda.externalReporters
            },
            kind = Kind.Singleton,
            secondaryTypes = emptyList()
        )
        val factory14 = b_2.h(definition14, module, IndexKeys.indexKey(definition14.primaryType, null, scopeQualifier), false)
        if (module.createdAtStart) {
            module.eagerInstances.add(factory14)
        }


        // Uses the caller's userAvatarProvider when it is non-null. Otherwise it builds a
        // PlusPayAvatarProvider from what b returns for PlusPayInternal::class and Logger::class,
        // two types this module registers above without a qualifier.
        val definition15 = BeanDefinition<UserAvatarProvider>(
            scopeQualifier = scopeQualifier,
            primaryType = UserAvatarProvider::class,
            qualifier = null,
            definition = instanceDefinition@ { _ ->
                this@DependenciesModuleLambda.userAvatarProvider ?: PlusPayAvatarProvider(this.b<PlusPayInternal>(
                    PlusPayInternal::class,
                    null,
                    null
                ),
                    this.b<Logger>(
                        Logger::class,
                        null,
                        null
                    )
                )
            },
            kind = Kind.Singleton,
            secondaryTypes = emptyList()
        )
        val factory15 = b_2.h(definition15, module, IndexKeys.indexKey(definition15.primaryType, null, scopeQualifier), false)
        if (module.createdAtStart) {
            module.eagerInstances.add(factory15)
        }


        // Falls back to a UrlLauncherImpl built on the Context from internalDependencies when no
        // urlLauncher override was given, so getContext() is called here only in that fallback
        // case.
        val definition16 = BeanDefinition<UrlLauncher>(
            scopeQualifier = scopeQualifier,
            primaryType = UrlLauncher::class,
            qualifier = null,
            definition = instanceDefinition@ { _ ->
                this@DependenciesModuleLambda.urlLauncher ?: UrlLauncherImpl(
                    this@DependenciesModuleLambda.internalDependencies.getContext()
                )
            },
            kind = Kind.Singleton,
            secondaryTypes = emptyList()
        )
        val factory16 = b_2.h(definition16, module, IndexKeys.indexKey(definition16.primaryType, null, scopeQualifier), false)
        if (module.createdAtStart) {
            module.eagerInstances.add(factory16)
        }


        val definition17 = BeanDefinition<LoggingReporter>(
            scopeQualifier = scopeQualifier,
            primaryType = LoggingReporter::class,
            qualifier = null,
            definition = instanceDefinition@ { _ ->
                this@DependenciesModuleLambda.internalDependencies.getLoggingReporter()
            },
            kind = Kind.Singleton,
            secondaryTypes = emptyList()
        )
        val factory17 = b_2.h(definition17, module, IndexKeys.indexKey(definition17.primaryType, null, scopeQualifier), false)
        if (module.createdAtStart) {
            module.eagerInstances.add(factory17)
        }


        val definition18 = BeanDefinition<PlusSdkSettings>(
            scopeQualifier = scopeQualifier,
            primaryType = PlusSdkSettings::class,
            qualifier = null,
            definition = instanceDefinition@ { _ ->
                this@DependenciesModuleLambda.internalDependencies.getPlusSdkSettings()
            },
            kind = Kind.Singleton,
            secondaryTypes = emptyList()
        )
        val factory18 = b_2.h(definition18, module, IndexKeys.indexKey(definition18.primaryType, null, scopeQualifier), false)
        if (module.createdAtStart) {
            module.eagerInstances.add(factory18)
        }


        // Declared with a nullable type so that a null factory can still be registered; the check
        // at the end of invoke separately decides whether a TransactionUI definition exists.
        val definition19 = BeanDefinition<TransactionUIFactory?>(
            scopeQualifier = scopeQualifier,
            primaryType = TransactionUIFactory::class,
            qualifier = null,
            definition = instanceDefinition@ { _ ->
                this@DependenciesModuleLambda.transactionUIFactory
            },
            kind = Kind.Singleton,
            secondaryTypes = emptyList()
        )
        val factory19 = b_2.h(definition19, module, IndexKeys.indexKey(definition19.primaryType, null, scopeQualifier), false)
        if (module.createdAtStart) {
            module.eagerInstances.add(factory19)
        }


        // Builds the manager from the Context, this module's koinId and a helper from
        // StartForResultHelper.Companion.create(); the same koinId is given to the PlusPayUIImpl
        // the caller returns.
        val definition20 = BeanDefinition<PaymentActivityResultManager>(
            scopeQualifier = scopeQualifier,
            primaryType = PaymentActivityResultManager::class,
            qualifier = null,
            definition = instanceDefinition@ { _ ->
                return@instanceDefinition PaymentActivityResultManager(
                    this@DependenciesModuleLambda.internalDependencies.getContext(),
                    this@DependenciesModuleLambda.koinId,
                    StartForResultHelper.Companion.create()
                )
            },
            kind = Kind.Singleton,
            secondaryTypes = emptyList()
        )
        val factory20 = b_2.h(definition20, module, IndexKeys.indexKey(definition20.primaryType, null, scopeQualifier), false)
        if (module.createdAtStart) {
            module.eagerInstances.add(factory20)
        }

        // TransactionUI is registered only when a factory exists, so with a null factory this
        // module has no definition under the TransactionUI key; PlusPayUIProviderLambda passes
        // null, so this branch is skipped there.
        if (this.transactionUIFactory != null) {
            // The non-null check also lets the lambda call create() on transactionUIFactory
            // directly, because it is a private val and cannot change after the check.
            val definition21 = BeanDefinition<TransactionUI>(
                scopeQualifier = scopeQualifier,
                primaryType = TransactionUI::class,
                qualifier = null,
                definition = instanceDefinition@ { _ ->
                    this.b<TransactionUIHolder>(
                        TransactionUIHolder::class,
                        null,
                        null
                    )
                    return@instanceDefinition this@DependenciesModuleLambda.transactionUIFactory.create()
                },
                kind = Kind.Singleton,
                secondaryTypes = emptyList()
            )
            // The key uses TransactionUI as primary type, a null qualifier and the root scope,
            // like the unconditional definitions above.
            val factory21 = b_2.h(definition21, module, IndexKeys.indexKey(definition21.primaryType, null, scopeQualifier), false)
            if (module.createdAtStart) {
                module.eagerInstances.add(factory21)
            }
        }


    }
}
