/*
 * Creates the payment UI facade. invoke first reads the metrica settings from
 * InternalDependencies, then inside PlusPayKoinContext.initKoin builds the reporters bundle,
 * logger and strings provider. It wraps these with the constructor values in a
 * DependenciesModuleLambda module and passes that module before PlusPayUIModules.modules(). Every
 * optional override is fixed to null, so each fallback in DependenciesModuleLambda takes its
 * default branch and no TransactionUI is registered. The returned PlusPayUIImpl carries the same
 * koinId given to the module.
 */
package com.yandex.plus.pay.ui.core

import bindings.ViewBindings
import com.yandex.plus.core.benchmark.Benchmark
import com.yandex.plus.pay.PlusPay
import com.yandex.plus.pay.common.api.log.PlusPayLoggerInternalImpl
import com.yandex.plus.pay.ui.core.internal.di.PlusPayKoinContext
import com.yandex.plus.pay.ui.core.internal.di.PlusPayUIModules
import com.yandex.plus.resources.core.PlusSdkStringsResolverImpl
import org.koin.android.ext.koin.androidContext
import payinternal.InternalDependencies
import com.yandex.plus.pay.internal.PlusPayInternal
import paylog.ExternalLogger
import com.yandex.plus.core.analytics.logging.LogTag
import com.yandex.plus.pay.common.internal.google.DiagnosticReporter
import reporters.ErrorReporter
import reporting.EventReporter
import reporters.PlusSdkReporters
import reporters.StatboxReporter
import transactionui.TransactionUIFactory
import uiconfig.AuthorizationUrlProvider
import uiconfig.PlusPayConfig
import uiconfig.UrlLauncher
import uiconfig.UserAvatarProvider
import uistrings.PaymentConfigSource
import uistrings.PaymentConfigSourceImpl

internal class PlusPayUIProviderLambda(
    private val koinId: String,
    private val internalDependencies: InternalDependencies,
    private val plusPay: PlusPay,
    private val uiConfiguration: PlusPayConfig,
    private val authorizationUrlProvider: AuthorizationUrlProvider
) : (Benchmark) -> PlusPayUIImpl {

    override fun invoke(it: Benchmark): PlusPayUIImpl {
        // These locals are always null, so PlusSdkReporters gets no external reporters and the
        // logger gets no ExternalLogger. The module's stringsProvider, userAvatarProvider,
        // urlLauncher and transactionUIFactory fallbacks therefore all apply.
        val externalEventReporter: EventReporter? = null
        val externalErrorReporter: ErrorReporter? = null
        val externalDiagnosticReporter: DiagnosticReporter? = null
        val externalStatboxReporter: StatboxReporter? = null
        val externalLogger: ExternalLogger? = null
        val stringsProvider: PaymentConfigSource? = null
        val userAvatarProvider: UserAvatarProvider? = null
        val urlLauncher: UrlLauncher? = null
        val transactionUIFactory: TransactionUIFactory? = null

        // These values are read before initKoin, outside its block, and are captured by the block
        // to build the logger.
        val metricaProvider = this.internalDependencies.getMetricaProvider()
        val metricaUserConsumerProvider = this.internalDependencies.getMetricaUserConsumerProvider()
        val metricaReporterProviders = this.internalDependencies.getMetricaReporterProviders()
        val isMetricaLogsEnabled = this.internalDependencies.getIsMetricaLogsEnabled()
        val isBenchmarksNeeded = this.internalDependencies.getIsBenchmarksNeeded()

        PlusPayKoinContext.initKoin {
            // requireNotNull throws IllegalArgumentException when InternalDependencies has no
            // Context, before any reporter, logger or module is built.
            val context = requireNotNull(this@PlusPayUIProviderLambda.internalDependencies.getContext())

            val reporters = PlusSdkReporters(
                externalEventReporter,
                externalErrorReporter,
                externalDiagnosticReporter,
                externalStatboxReporter
            )

            val plusSdkSettings = this@PlusPayUIProviderLambda.internalDependencies.getPlusSdkSettings()

            val logger = PlusPayLoggerInternalImpl(
                this@PlusPayUIProviderLambda.internalDependencies.getContext(),
                this@PlusPayUIProviderLambda.internalDependencies.getSubscriptionStore().getLoggingConfig(),
                metricaProvider,
                metricaUserConsumerProvider,
                metricaReporterProviders,
                isMetricaLogsEnabled,
                isBenchmarksNeeded,
                reporters,
                externalLogger,
                plusSdkSettings
            )

            logger.info(LogTag.Category.INIT, "Init PlusPayUI", null)

            // plusPay must also implement PlusPayInternal, or this cast throws ClassCastException
            // and initialisation stops. The brand type read here selects the strings resolver and
            // is also registered as PlusSdkBrandType.
            val plusPayInternal = this@PlusPayUIProviderLambda.plusPay as PlusPayInternal
            val brandType = plusPayInternal.getSdkConfiguration().getBrandType()

            // Since stringsProvider is null, this always builds the default source from the
            // Context and brand type; the module receives both values and prefers the first when
            // it is non-null.
            val actualStringsProvider = stringsProvider ?: PaymentConfigSourceImpl(
                PlusSdkStringsResolverImpl(
                    this@PlusPayUIProviderLambda.internalDependencies.getContext(),
                    brandType
                )
            )

            val plusPayModule = ViewBindings.createModule(
                DependenciesModuleLambda(
                    transactionUIFactory,
                    this@PlusPayUIProviderLambda.plusPay,
                    this@PlusPayUIProviderLambda.plusPay as PlusPayInternal,
                    this@PlusPayUIProviderLambda.uiConfiguration,
                    this@PlusPayUIProviderLambda.internalDependencies,
                    this@PlusPayUIProviderLambda.authorizationUrlProvider,
                    brandType,
                    stringsProvider,
                    actualStringsProvider,
                    logger,
                    reporters,
                    userAvatarProvider,
                    urlLauncher,
                    this@PlusPayUIProviderLambda.koinId
                )
            )

            // The Android context is set on the Koin application before b receives the two module
            // lists.
            this.androidContext(context)
            this.b(ViewBindings.singletonList(plusPayModule))
            this.b(PlusPayUIModules.modules())
        }

        // PlusPayUIImpl is constructed with only koinId and is handed none of the objects built
        // above.
        return PlusPayUIImpl(this@PlusPayUIProviderLambda.koinId)
    }
}
