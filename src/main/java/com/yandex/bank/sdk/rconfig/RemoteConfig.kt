/*
 * Resolves typed configuration values ("experiments") for the bank SDK from three sources: a local
 * preferences store, a remote config store, and built-in defaults, with stored JSON parsed through
 * Moshi. How each key is read is fixed by the apply type on its default value. COLD_START values
 * are read once when RemoteConfig is built, HOT_START values are cached and rebuilt on each
 * remote-store update, and LATEST values are parsed from both stores on every access. Defaults
 * holds the flag definitions and allFlags, the list that decides which keys are cached and
 * reported. Construction registers the update listener, fills both caches, reports the applied
 * values and hooks a deeplink filter provider into the analytics reporter.
 */
package com.yandex.bank.sdk.rconfig

import android.content.Context
import appenvironment.Environment
import android.widget.Toast
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.analytics.DeeplinkParamsFilter
import com.yandex.bank.sdk.api.YandexBankSdkAdditionalParams
import com.yandex.bank.sdk.rconfig.configs.AlderFlag
import com.yandex.bank.sdk.rconfig.configs.AshFlag
import com.yandex.bank.sdk.rconfig.configs.AspenFlag
import com.yandex.bank.sdk.rconfig.configs.BankCreditLimitDashboardConfig
import com.yandex.bank.sdk.rconfig.configs.BankCreditLimitDashboardFlag
import com.yandex.bank.sdk.rconfig.configs.BankMobileTabBarConfig
import com.yandex.bank.sdk.rconfig.configs.BankMobileTabBarFlag
import com.yandex.bank.sdk.rconfig.configs.BankQrCategoriesConfig
import com.yandex.bank.sdk.rconfig.configs.BankQrCategoriesFlag
import com.yandex.bank.sdk.rconfig.configs.BeechFlag
import com.yandex.bank.sdk.rconfig.configs.BirchFlags
import com.yandex.bank.sdk.rconfig.configs.CedarFlag
import com.yandex.bank.sdk.rconfig.configs.ChestnutFlag
import com.yandex.bank.sdk.rconfig.configs.CommonFeatureFlag
import com.yandex.bank.sdk.rconfig.configs.CommonFeatureFlags
import com.yandex.bank.sdk.rconfig.configs.CypressFlag
import com.yandex.bank.sdk.rconfig.configs.DeeplinkParamsFilterFlag
import com.yandex.bank.sdk.rconfig.configs.DivKitTransactionsLimitFeature
import com.yandex.bank.sdk.rconfig.configs.DivKitTransactionsLimitFlag
import com.yandex.bank.sdk.rconfig.configs.ElmFlag
import com.yandex.bank.sdk.rconfig.configs.FirFlag
import com.yandex.bank.sdk.rconfig.configs.HazelFlag
import com.yandex.bank.sdk.rconfig.configs.HemlockFlag
import com.yandex.bank.sdk.rconfig.configs.HickoryFlag
import com.yandex.bank.sdk.rconfig.configs.JuniperFlag
import com.yandex.bank.sdk.rconfig.configs.KycOnlinePhotoConfig
import com.yandex.bank.sdk.rconfig.configs.KycOnlinePhotoFlag
import com.yandex.bank.sdk.rconfig.configs.LarchFlag
import com.yandex.bank.sdk.rconfig.configs.LaurelFlag
import com.yandex.bank.sdk.rconfig.configs.LindenFlag
import com.yandex.bank.sdk.rconfig.configs.MagnoliaFlag
import com.yandex.bank.sdk.rconfig.configs.MapleFlag
import com.yandex.bank.sdk.rconfig.configs.MyrtleFlag
import com.yandex.bank.sdk.rconfig.configs.OakFlag
import com.yandex.bank.sdk.rconfig.configs.OliveFlag
import com.yandex.bank.sdk.rconfig.configs.PalmFlag
import com.yandex.bank.sdk.rconfig.configs.PineFlag
import com.yandex.bank.sdk.rconfig.configs.PollingConfigsFlag
import com.yandex.bank.sdk.rconfig.configs.PollingConfigsImpl
import com.yandex.bank.sdk.rconfig.configs.PoplarFlag
import com.yandex.bank.sdk.rconfig.configs.QrGenerationFeatureData
import com.yandex.bank.sdk.rconfig.configs.QrGenerationFeatureFlag
import com.yandex.bank.sdk.rconfig.configs.RedwoodFlag
import com.yandex.bank.sdk.rconfig.configs.RotationConfiguration
import com.yandex.bank.sdk.rconfig.configs.RotationConfigurationFlag
import com.yandex.bank.sdk.rconfig.configs.RowanFlag
import com.yandex.bank.sdk.rconfig.configs.SavingsAccountImages
import com.yandex.bank.sdk.rconfig.configs.SavingsFlags
import com.yandex.bank.sdk.rconfig.configs.SequoiaFlag
import com.yandex.bank.sdk.rconfig.configs.ShimmersConfigFlag
import com.yandex.bank.sdk.rconfig.configs.ShimmersConfigImpl
import com.yandex.bank.sdk.rconfig.configs.SpruceFlag
import com.yandex.bank.sdk.rconfig.configs.SycamoreFlag
import com.yandex.bank.sdk.rconfig.configs.WalnutFlag
import com.yandex.bank.sdk.rconfig.configs.WebCookieAuthorizationScheme
import com.yandex.bank.sdk.rconfig.configs.WebCookieAuthorizationSchemeFlag
import com.yandex.bank.sdk.rconfig.configs.WebCookieAuthorizationSpeedUp
import com.yandex.bank.sdk.rconfig.configs.WebCookieAuthorizationSpeedUpFlag
import com.yandex.bank.sdk.rconfig.configs.WillowFlags
import com.yandex.bank.sdk.rconfig.configs.YewFlag
import configstorage.LocalConfigStorage
import configstorage.RemoteConfigStorage
import deeplinkfilter.DeeplinkParamsFilterProvider
import environmentfeatures.EnvironmentFeatures
import errorevents.AppErrors
import errorreporting.ErrorReporter
import experiments.ExperimentFlag
import experiments.ExperimentValue
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import ru.yandex.mobile.gasstations.R
import urlencoding.UrlEncoder

/**
 * Implements RemoteConfig2 on top of the two config stores. Construction does real work: it reads
 * storage, parses JSON and sends a report, so building it costs one read of every cold- and
 * hot-start key in allFlags. Kotlin runs property initialisers and init blocks in declaration
 * order. The init block needs defaults, the hot-start map and the lock to exist, so it must stay
 * below them; moving it above would make it read uninitialised fields.
 */
internal class RemoteConfig(
    private val remoteConfigStorage: RemoteConfigStorage,
    private val localConfigStorage: LocalConfigStorage,
    private val moshi: Moshi,
    private val context: Context,
    additionalParams: YandexBankSdkAdditionalParams,
    private val reportErrors: Boolean,
    private val environment: Environment,
    private val reporter: RemoteConfigReporter,
    appAnalyticsReporter: AppAnalyticsReporter,
) : remoteconfig.RemoteConfig2 {

    /**
     * Used only to show parse-failure toasts. Launching on MainScope puts the toast on the main
     * dispatcher, whichever thread hit the parse error.
     */
    private val coroutineScope = MainScope()

    /**
     * Built from the constructor's context, environment and isBankApp. String resources and
     * environment hosts in the defaults are resolved here once, so later locale or environment
     * changes do not alter them for this instance.
     */
    private val defaults = Defaults(
        context,
        environment,
        additionalParams.isBankApp
    )

    /**
     * Assigned once in init and never replaced, so cold-start values stay fixed for this object's
     * lifetime even after remote updates.
     */
    private val coldStartExperiments: Map<String, CommonExperiment<Any>>
    /**
     * Rebuilt on every remote update, and both reads and the swap go through hotStartLock.
     * linkedMapOf keeps allFlags order, though lookups use the key only.
     */
    private val hotStartExperiments = linkedMapOf<String, CommonExperiment<Any>>()

    /**
     * Guards hotStartExperiments only; coldStartExperiments needs no lock because it is never
     * mutated after init.
     */
    private val hotStartLock = Any()

    /**
     * Snapshot of every flag in allFlags as key to JSON, recomputed on each access. Each value
     * goes through getExperiment, so it is what a caller would get right now: the cached value for
     * cold and hot keys, and a fresh storage read for LATEST keys. If two flags shared a key,
     * associate would keep the later one.
     */
    val serializedExperiments: Map<String, String>
        get() = defaults.allFlags
            .associate { feature ->
                val experiment = getExperiment(feature)
                // flag.type is the parameterized CommonExperiment<X> type, so Moshi serializes the
                // data payload with its real class rather than as Any.
                val adapter = moshi.adapter<CommonExperiment<out Any>>(feature.type)
                // The value is serialized even when it is only the built-in default, so the report
                // always has one entry per distinct key.
                feature.key to adapter.toJson(experiment)
            }

    init {
        // Sends remote-store updates to onRemoteStorageUpdated, which rebuilds only the hot-start
        // cache.
        remoteConfigStorage.addUpdateListener(::onRemoteStorageUpdated)
        // Reads every COLD_START key from both stores once; after this, the map is the only source
        // of cold-start values.
        coldStartExperiments = collectExperiments(ExperimentApplyType.COLD_START)
        // Fills the hot-start cache for the first time, so hot-start reads made before any remote
        // update still see stored values rather than only cold or default ones.
        refreshHotStartCache()

        // Reports the full resolved set once at construction, tagged as a cold-start apply; later
        // reports come from onRemoteStorageUpdated.
        reporter.report(RemoteConfigReporter.ReportReason.COLD_START_APPLY, serializedExperiments)

        val deeplinkParamsFilterer = appAnalyticsReporter.deeplinkParamsFilterer
        // The provider reads DeeplinkParamsFilterFlag on every call, so its filters follow that
        // flag's current value under its apply type rather than a copy taken here.
        val filterProvider = object : DeeplinkParamsFilterProvider {
            override fun provideFilters(): Map<String, DeeplinkParamsFilter> =
                getExperiment(DeeplinkParamsFilterFlag.flag).data.filters
        }
        // The first provider wins; events queued before it was set are flushed through it
        if (deeplinkParamsFilterer.filterProvider == null) {
            deeplinkParamsFilterer.filterProvider = filterProvider
            // Drains the queue with poll until it is empty. A null from poll is skipped rather
            // than treated as an end marker.
            while (deeplinkParamsFilterer.pendingEvents.isNotEmpty()) {
                val pendingEvent = deeplinkParamsFilterer.pendingEvents.poll()
                if (pendingEvent != null) {
                    // provideFilters is called once per event, so each queued event is reported
                    // with the filters current at the moment it is flushed.
                    deeplinkParamsFilterer.report(pendingEvent, filterProvider.provideFilters())
                }
            }
        }
    }

    /**
     * Rebuilds the hot-start cache before reporting, so the report that follows already contains
     * the new hot-start values. Cold-start values are not touched here.
     */
    private fun onRemoteStorageUpdated() {
        refreshHotStartCache()
        reporter.report(RemoteConfigReporter.ReportReason.HOT_START_APPLY, serializedExperiments)
    }

    /**
     * supportFeature is LATEST, so each access reads and parses both stores.
     */
    val bankSupportConfig: BankSupportConfig
        get() = getExperiment(defaults.supportFeature).data

    /**
     * The property name and the CommonFeatureFlags member it reads differ (rho here), so trace
     * keys by the flag, not by the property name.
     */
    val featureFlagU: CommonFeatureFlag
        get() = getExperiment(CommonFeatureFlags.rho).data

    /**
     * Uses the flag built in Defaults from the environment's bank host, so its default depends on
     * the environment passed to this instance.
     */
    val webCookieAuthorizationSpeedUp: WebCookieAuthorizationSpeedUp
        get() = getExperiment(defaults.cookieAuthorizationSpeedUp).data

    val primaryFeatureFlag: CommonFeatureFlag
        get() = getExperiment(CommonFeatureFlags.primary).data

    val secondaryFeatureFlag: CommonFeatureFlag
        get() = getExperiment(CommonFeatureFlags.secondary).data

    /**
     * mainScreenFeature is LATEST, so each access parses storage again; cache the result in a
     * local if it is read repeatedly in one pass.
     */
    val mainScreen: MainScreen
        get() = getExperiment(defaults.mainScreenFeature).data

    val divKitTransactionsLimitFeature: DivKitTransactionsLimitFeature
        get() = getExperiment(DivKitTransactionsLimitFlag.flag).data

    val rotationConfiguration: RotationConfiguration
        get() = getExperiment(RotationConfigurationFlag.flag).data

    val kycOnlinePhotoConfig: KycOnlinePhotoConfig
        get() = getExperiment(KycOnlinePhotoFlag.flag).data

    val pollingConfigs: PollingConfigsImpl
        get() = getExperiment(PollingConfigsFlag.flag).data

    val featureFlagO: CommonFeatureFlag
        get() = getExperiment(CommonFeatureFlags.echo).data

    val featureFlagL: CommonFeatureFlag
        get() = getExperiment(CommonFeatureFlags.xray).data

    val shimmersConfig: ShimmersConfigImpl
        get() = getExperiment(ShimmersConfigFlag.flag).data

    val qrCategoriesConfig: BankQrCategoriesConfig
        get() = getExperiment(BankQrCategoriesFlag.flag).data

    val featureFlagK: CommonFeatureFlag
        get() = getExperiment(CommonFeatureFlags.yankee).data

    val tertiaryFeatureFlag: CommonFeatureFlag
        get() = getExperiment(CommonFeatureFlags.tertiary).data

    val quaternaryFeatureFlag: CommonFeatureFlag
        get() = getExperiment(CommonFeatureFlags.quaternary).data

    val savingsAccountImages: SavingsAccountImages
        get() = getExperiment(SavingsFlags.accountImages).data

    /**
     * LATEST, like the settings menu, common URLs and ID validation getters below, so each of them
     * parses both stores on every read.
     */
    val menuAboutConfig: MenuAboutConfig
        get() = getExperiment(defaults.aboutMenuDescription).data

    val menuSettingsConfig: MenuSettingsConfig
        get() = getExperiment(defaults.settingsMenuDescription).data

    val commonUrls: BankCommonUrlsImpl
        get() = getExperiment(defaults.commonUrls).data

    val simpleIdValidation: SimpleIdValidation
        get() = getExperiment(defaults.simplifiedIdValidation).data

    /**
     * innSuggestFeature is HOT_START, so this comes from the cache and changes only after a remote
     * update.
     */
    val innSuggests: InnSuggests
        get() = getExperiment(defaults.innSuggestFeature).data

    /** How long, in milliseconds, a screen waits for a signed-in link. */
    fun authorizationTimeout(): Long = 10_000L

    /** The first wait, in milliseconds, before a saved auto top-up's status is asked again. */
    fun autoTopupStatusPollingBackoffMs(): Long = 500L

    /** How long, in milliseconds, a saved auto top-up's status is waited for: at length, or briefly. */
    fun autoTopupStatusLongPolling(): Long = 60_000L

    fun autoTopupStatusShortPolling(): Long = 10_000L

    /** Whether an auto top-up is saved in one call that both creates and updates. */
    fun isAutoTopupSaveWithProviderEnabled(): Boolean = false

    /** The on/off switch [flag] as it now stands. */
    fun getFeature(flag: ExperimentFlag<CommonExperiment<CommonFeatureFlag>>): CommonExperiment<CommonFeatureFlag> = getExperiment(flag)

    /**
     * The cast is unchecked because the maps hold CommonExperiment<Any> and the caller's flag type
     * decides T. The read path is chosen by the apply type of the flag's own default, never by
     * anything stored, so stored JSON cannot move a key between cold, hot and latest handling.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : CommonExperiment<out Any>> getExperiment(flag: ExperimentFlag<out T>): T =
        when (flag.defaultValue.applyType) {
            ExperimentApplyType.COLD_START -> {
                // Only flags listed in allFlags are in this map; a COLD_START flag outside
                // allFlags always yields its default.
                coldStartExperiments[flag.key] as? T ?: flag.defaultValue
            }

            ExperimentApplyType.HOT_START -> {
                // The lock covers only the lookup. The hot map is swapped as a whole under the
                // same lock, so a read sees either the old set or the new one.
                val hotStartExperiment = synchronized(hotStartLock) {
                    hotStartExperiments[flag.key] as? T
                }

                // Fallback order for a hot key: hot cache, then the cold map, then the built-in
                // default. Example: a HOT_START flag not in allFlags is in neither map and returns
                // flag.defaultValue.
                if (hotStartExperiment == null) {
                    coldStartExperiments[flag.key] as? T ?: flag.defaultValue
                } else {
                    hotStartExperiment
                }
            }

            ExperimentApplyType.LATEST -> {
                // LATEST keys bypass both caches and are parsed from storage on every call. A
                // change is visible as soon as the stores hold it, at the cost of JSON parsing on
                // each read.
                readLatestValue(flag)
            }
        }

    /**
     * Parses the local and the remote JSON for flag.key independently. A missing key gives null
     * without parsing. A parse failure also gives null, after an optional toast and an error
     * report. The two candidates and the default then go to ExperimentValue, whose value is
     * returned.
     */
    private fun <T> readLatestValue(flag: ExperimentFlag<out T>): T {
        // Local values come from localConfigStorage's preferences, under the same key the remote
        // store uses.
        val localJson = localConfigStorage.preferences.getString(flag.key, null)
        val localValue = try {
            localJson
                ?.let { moshi.adapter<T>(flag.type).fromJson(it) }
        } catch (ex: Exception) {
            // reportErrors gates only the toast; the error report below is sent either way. The
            // toast is not deduplicated, so a broken LATEST value shows one on every read.
            if (reportErrors) {
                // The launched toast runs separately; this method does not wait for it and goes
                // straight on to return null.
                coroutineScope.launch {
                    Toast.makeText(context, "Failed to read local value: ${flag.key}", Toast.LENGTH_SHORT).show()
                }
            }
            // Each broken value is reported once per key
            if (!reporter.reportedLocalValues.containsKey(flag.key) ||
                reporter.reportedLocalValues[flag.key] != localJson
            ) {
                // Remembers the exact text reported. Example: key k fails with text A, so A is
                // reported and stored; the next failure with A is skipped; a later failure with B
                // differs from A, so B is reported and stored.
                reporter.reportedLocalValues[flag.key] = localJson
                // The boolean is true on this local path and false on the remote path below.
                ErrorReporter.report(AppErrors.RemoteConfigParseFailed(flag.key, localJson, true, ex))
            }
            // A failed parse yields null, the same as a missing key, so the exception does not
            // leave this method.
            null
        }

        // The remote JSON is read whether or not the local parse succeeded, so both candidates are
        // always computed.
        val remoteJson = remoteConfigStorage.getValue(flag.key)

        val remoteValue = try {
            remoteJson
                ?.let { moshi.adapter<T>(flag.type).fromJson(it) }
        } catch (ex: Exception) {
            if (reportErrors) {
                coroutineScope.launch {
                    Toast.makeText(context, "Failed to read remote value: ${flag.key}", Toast.LENGTH_SHORT).show()
                }
            }
            // Remote failures are tracked in their own map, so the same broken text in both stores
            // is reported once for each store.
            if (!reporter.reportedRemoteValues.containsKey(flag.key) ||
                reporter.reportedRemoteValues[flag.key] != remoteJson
            ) {
                reporter.reportedRemoteValues[flag.key] = remoteJson
                ErrorReporter.report(AppErrors.RemoteConfigParseFailed(flag.key, remoteJson, false, ex))
            }
            null
        }

        // Which of local, remote or default wins is decided inside ExperimentValue, not here.
        return ExperimentValue(localValue, remoteValue, flag.defaultValue).value
    }

    /**
     * Reads every flag of one apply type from allFlags through readLatestValue. It builds the
     * cold-start map once and the hot-start map on each refresh. associate keeps the last entry
     * for a repeated key.
     */
    private fun collectExperiments(applyType: ExperimentApplyType): Map<String, CommonExperiment<Any>> =
        defaults.allFlags
            .filter { it.defaultValue.applyType == applyType }
            .associate {
                it.key to readLatestValue(it)
            }

    private fun refreshHotStartCache() {
        // Parsing happens before the lock is taken, so readers of hot values are not blocked while
        // storage is read.
        val hotStartExperimentsTemp = collectExperiments(ExperimentApplyType.HOT_START)
        synchronized(hotStartLock) {
            // clear and putAll run inside one lock, so no reader sees a half-filled map. A key
            // missing from the new set disappears from the cache, and its reads fall back to the
            // cold map or the default.
            hotStartExperiments.clear()
            hotStartExperiments.putAll(hotStartExperimentsTemp)
        }
    }

    /**
     * Holds every flag definition and the allFlags list. Properties are evaluated in order at
     * construction, and allFlags refers to the properties above it. A new flag must therefore be
     * declared before allFlags, and also added to it, to be cached and reported.
     */
    private data class Defaults(
        val context: Context,
        val environment: Environment,
        val isBankApp: Boolean
    ) {

        /**
         * Each flag pairs a storage key, a Moshi parameterized type CommonExperiment<X> used for
         * parsing and serializing, and a default whose applyType picks the read path. This one is
         * HOT_START, so a remote change takes effect after the next update callback.
         */
        val pinFeature = ExperimentFlag(
            key = "bank_pincode_feature",
            type = Types.newParameterizedType(
                CommonExperiment::class.java,
                PinConfig::class.java
            ),
            defaultValue = CommonExperiment(
                data = PinConfig(
                    fingerprintEnabled = false,
                    pinttl = 600
                ),
                applyType = ExperimentApplyType.HOT_START
            )
        )

        /**
         * LATEST, so it is read from both stores on every access. The data arguments are
         * positional, so their order must match StartLandingConfig's constructor.
         */
        val landingFeature = ExperimentFlag(
            key = "bank_landing_feature",
            type = Types.newParameterizedType(
                CommonExperiment::class.java,
                StartLandingConfig::class.java
            ),
            defaultValue = CommonExperiment(
                data = StartLandingConfig(
                    true,
                    "https://acmefin.example/cardLandingSdk",
                    "banksdk://registration.landing/activate",
                    "banksdk://registration.landing/close"
                ),
                applyType = ExperimentApplyType.LATEST
            )
        )

        val supportFeature = ExperimentFlag(
            key = "bank_support_feature",
            type = Types.newParameterizedType(
                CommonExperiment::class.java,
                BankSupportConfig::class.java
            ),
            defaultValue = CommonExperiment(
                data = BankSupportConfig(
                    webviewHintUrl = "https://help-chat.acmefin.example/fintech/acmefin/fa/ru_ru/chat"
                ),
                applyType = ExperimentApplyType.LATEST
            )
        )

        val digitalCardFeature = ExperimentFlag(
            key = "bank_digital_card_feature",
            type = Types.newParameterizedType(
                CommonExperiment::class.java,
                BankDigitalCardConfig::class.java
            ),
            defaultValue = CommonExperiment(
                data = BankDigitalCardConfig(
                    hideCvv = true
                ),
                applyType = ExperimentApplyType.HOT_START
            )
        )

        /**
         * COLD_START, so a new stored value only takes effect in the next RemoteConfig instance.
         */
        val paymentServiceToken = ExperimentFlag(
            key = "bank_payment_service_token",
            type = Types.newParameterizedType(
                CommonExperiment::class.java,
                BankPaymentServiceToken::class.java
            ),
            defaultValue = CommonExperiment(
                data = BankPaymentServiceToken("<PAYMENT_SERVICE_TOKEN>"),
                applyType = ExperimentApplyType.COLD_START
            )
        )

        val transferFeature = ExperimentFlag(
            key = "bank_transfer_feature",
            type = Types.newParameterizedType(
                CommonExperiment::class.java,
                BankTransferFeatureConfig::class.java
            ),
            defaultValue = CommonExperiment(
                data = BankTransferFeatureConfig(
                    transferCatalogEnabled = true,
                    templateIconsEnabled = true
                ),
                applyType = ExperimentApplyType.HOT_START
            )
        )

        /**
         * Also COLD_START, read once at construction.
         */
        val xPayTokenTitle = ExperimentFlag(
            key = "bank_x_pay_token_title",
            type = Types.newParameterizedType(
                CommonExperiment::class.java,
                BankXPayTokenTitleConfig::class.java
            ),
            defaultValue = CommonExperiment(
                data = BankXPayTokenTitleConfig("TOKEN"),
                applyType = ExperimentApplyType.COLD_START
            )
        )

        /**
         * Hosts are picked per environment by the helper functions at the end of Defaults. Each
         * host ends in a slash, so paths are appended directly. The URLs are evaluated once, when
         * Defaults is built.
         */
        val commonUrls = ExperimentFlag(
            key = "bank_common_urls",
            type = Types.newParameterizedType(
                CommonExperiment::class.java,
                BankCommonUrlsImpl::class.java
            ),
            defaultValue = CommonExperiment(
                data = BankCommonUrlsImpl(
                    cardLimits = "acmefin://screen.open/open_web?url=${getAuthProxyHost(environment)}webview-sdk/limits&auth=bank&control=arrow", // ktlint-disable max-line-length
                    cardRates = "acmefin://screen.open/open_web?url=${getAuthProxyHost(environment)}webview-sdk/tariff&auth=none&control=arrow", // ktlint-disable max-line-length
                    serviceFAQ = "acmefin://screen.open/open_web?url=${getAuthProxyHost(environment)}webview-sdk/qa&auth=none&control=arrow", // ktlint-disable max-line-length
                    serviceLicense = "acmefin://screen.open/open_web?url=https://www.nalog.gov.ru/rn77/&auth=none&control=arrow", // ktlint-disable max-line-length
                    serviceRules = "acmefin://screen.open/open_web?url=https://acmefin.example/legal/plus_card_license_agreement&auth=none&control=arrow", // ktlint-disable max-line-length
                    openAccountDocuments = "acmefin://screen.open/open_web?url=${getBankHost(environment)}documents/account&auth=none&control=arrow", // ktlint-disable max-line-length
                    mirPayManual = "acmefin://screen.open/open_web?url=${getBankHost(environment)}webview-sdk/mirPayManual&control=none&auth=bank", // ktlint-disable max-line-length
                    bankLimitsHost = getBankHost(environment),
                    cardStatementsPageFaq = "acmefin://screen.open/open_web?url=${getAuthProxyHost(environment)}webview-sdk/qa&auth=yandex&show_navbar=true&control=arrow", // ktlint-disable max-line-length
                    cardStatementsPageFaqUrl = "acmefin://screen.open/open_web?url=${getAuthProxyHost(environment)}webview-sdk/qa&auth=yandex&show_navbar=true&control=arrow", // ktlint-disable max-line-length
                    bankApplicationUrl = "acmefin://deeplink/redirect?url=https%3A%2F%2Facmefin.example%2Flegal%2Fplus_card_license_agreement%2F" // ktlint-disable max-line-length
                ),
                applyType = ExperimentApplyType.LATEST
            )
        )

        /**
         * Arguments are positional and follow SimpleIdValidation's constructor, so inserting one
         * shifts every later value.
         */
        val simplifiedIdValidation = ExperimentFlag(
            key = "bank_simplified_identification_validation",
            type = Types.newParameterizedType(
                CommonExperiment::class.java,
                SimpleIdValidation::class.java
            ),
            defaultValue = CommonExperiment(
                data = SimpleIdValidation(
                    "(?=^.{1,60}\$)^[\u0410-\u042f\u0430-\u044f\u0401\u0451\\-\\s]*[\u0410-\u042f\u0430-\u044f\u0401\u0451]\$",
                    "(?=^.{1,60}\$)^[\u0410-\u042f\u0430-\u044f\u0401\u0451\\-\\s]*[\u0410-\u042f\u0430-\u044f\u0401\u0451]\$",
                    "(?=^.{0,60}\$)^(([\u0410-\u042f\u0430-\u044f\u0401\u0451]+\\s?(\\-|\\.\\s?)?)*[\u0410-\u042f\u0430-\u044f\u0401\u0451])?\$",
                    "^\\d{10}\$",
                    18,
                    100,
                    true,
                    true,
                    " -"
                ),
                applyType = ExperimentApplyType.LATEST
            )
        )

        /**
         * The title comes from string resources through the context given to Defaults and is
         * resolved at construction.
         */
        val titleLabelOnDashboard = ExperimentFlag(
            key = "bank_title_label_on_dashboard",
            type = Types.newParameterizedType(
                CommonExperiment::class.java,
                TitleLabelOnDashboard::class.java
            ),
            defaultValue = CommonExperiment(
                data = TitleLabelOnDashboard(
                    context.getString(R.string.bank_sdk_dashboard_navigation_title)
                ),
                applyType = ExperimentApplyType.LATEST
            )
        )

        /**
         * HOT_START, read through the innSuggests getter from the hot cache.
         */
        val innSuggestFeature = ExperimentFlag(
            key = "bank_inn_suggest_feature",
            type = Types.newParameterizedType(
                CommonExperiment::class.java,
                InnSuggests::class.java
            ),
            defaultValue = CommonExperiment(
                data = InnSuggests(true),
                applyType = ExperimentApplyType.HOT_START
            )
        )

        /**
         * Default about menu with two items whose titles are resolved from resources at
         * construction.
         */
        val aboutMenuDescription = ExperimentFlag(
            key = "bank_about_menu_description",
            type = Types.newParameterizedType(
                CommonExperiment::class.java,
                MenuAboutConfig::class.java
            ),
            defaultValue = CommonExperiment(
                data = MenuAboutConfig(
                    listOf(
                        MenuAboutConfig.AboutItem(
                            "banksdk://about.action/show_bank",
                            context.getString(R.string.bank_sdk_about_action_bank_title)
                        ),
                        MenuAboutConfig.AboutItem(
                            "banksdk://about.action/show_documents",
                            context.getString(R.string.bank_sdk_about_action_documents_title)
                        )
                    )
                ),
                applyType = ExperimentApplyType.LATEST
            )
        )

        /**
         * MainScreen receives isBankApp, so the default differs between isBankApp true and false.
         */
        val mainScreenFeature = ExperimentFlag(
            key = "bank_main_screen_feature",
            type = Types.newParameterizedType(
                CommonExperiment::class.java,
                MainScreen::class.java
            ),
            defaultValue = CommonExperiment(
                data = MainScreen(isBankApp),
                applyType = ExperimentApplyType.LATEST
            )
        )

        /**
         * CardPromo is built from two positional integers whose meaning lies in that class.
         */
        val cardPromoFeature = ExperimentFlag(
            key = "bank_card_promo_feature",
            type = Types.newParameterizedType(
                CommonExperiment::class.java,
                CardPromo::class.java
            ),
            defaultValue = CommonExperiment(
                data = CardPromo(1, 3),
                applyType = ExperimentApplyType.LATEST
            )
        )

        /**
         * proCredit and proCreditAccount share the ProCredit type but use different keys, so each
         * is stored and overridden separately.
         */
        val proCredit = ExperimentFlag(
            key = "bank_pro_credit",
            type = Types.newParameterizedType(
                CommonExperiment::class.java,
                ProCredit::class.java
            ),
            defaultValue = CommonExperiment(
                data = ProCredit(
                    "acmefin://screen.open/open_web?url=${getBankHost(environment)}webview-sdk/pil-credit/landing&auth=yandex&show_navbar=false&control=none"
                ),
                applyType = ExperimentApplyType.LATEST
            )
        )

        val proCreditAccount = ExperimentFlag(
            key = "bank_pro_credit_account",
            type = Types.newParameterizedType(
                CommonExperiment::class.java,
                ProCredit::class.java
            ),
            defaultValue = CommonExperiment(
                data = ProCredit(
                    "acmefin://screen.open/open_web?url=${getBankHost(environment)}webview-sdk/pil-credit/account&auth=yandex&show_navbar=false&control=none"
                ),
                applyType = ExperimentApplyType.LATEST
            )
        )

        val esiaUpgrade = ExperimentFlag(
            key = "bank_pro_esia_upgrade",
            type = Types.newParameterizedType(
                CommonExperiment::class.java,
                EsiaUpgrade::class.java
            ),
            defaultValue = CommonExperiment(
                data = EsiaUpgrade("acmefin://screen.open/open_esia_identification"),
                applyType = ExperimentApplyType.LATEST
            )
        )

        val cardLandingFeature = ExperimentFlag(
            key = "bank_card_landing_feature",
            type = Types.newParameterizedType(
                CommonExperiment::class.java,
                CardLanding::class.java
            ),
            defaultValue = CommonExperiment(
                data = CardLanding(
                    false,
                    "acmefin://screen.open/open_web?url=${getAuthProxyHost(environment)}webview-sdk/createCard&control_color=db000000&control_color_dark=e0ffffff&show_navbar=false&control=cross"
                ),
                applyType = ExperimentApplyType.LATEST
            )
        )

        val dashboardWalletIconFeature = ExperimentFlag(
            key = "bank_dashboard_screen_wallet_icon_feature",
            type = Types.newParameterizedType(
                CommonExperiment::class.java,
                DashboardWalletIcon::class.java
            ),
            defaultValue = CommonExperiment(
                data = DashboardWalletIcon("https://avatars.acmefin.example/get-fintech/5411389/plus_product.png"),
                applyType = ExperimentApplyType.LATEST
            )
        )

        /**
         * Default settings menu: four fixed items plus the one from
         * MenuSettingsConfig.createMenuItem(context), in list order. Only the about item's title
         * depends on isBankApp.
         */
        val settingsMenuDescription = ExperimentFlag(
            key = "bank_settings_menu_description",
            type = Types.newParameterizedType(
                CommonExperiment::class.java,
                MenuSettingsConfig::class.java
            ),
            defaultValue = CommonExperiment(
                data = MenuSettingsConfig(
                    listOf(
                        MenuSettingsConfig.MenuItem(
                            "banksdk://settings.action/show_account_status",
                            "https://avatars.acmefin.example/get-fintech/6146621/Levels_v2",
                            context.getString(R.string.bank_sdk_dashboard_menu_account_status)
                        ),
                        MenuSettingsConfig.MenuItem(
                            "banksdk://settings.action/show_account_tariff",
                            "https://avatars.acmefin.example/get-fintech/6146621/Plan_v2",
                            context.getString(R.string.bank_sdk_dashboard_menu_account_tariff)
                        ),
                        MenuSettingsConfig.MenuItem(
                            "banksdk://settings.action/faq",
                            "https://avatars.acmefin.example/get-fintech/5967627/FAQ_v2",
                            context.getString(R.string.bank_sdk_dashboard_menu_faq)
                        ),
                        MenuSettingsConfig.createMenuItem(context),
                        MenuSettingsConfig.MenuItem(
                            "banksdk://settings.action/show_about",
                            "https://avatars.acmefin.example/get-fintech/6146621/About_v2",
                            context.getString(
                                if (isBankApp) {
                                    // isBankApp true picks the app title; false picks the SDK
                                    // title.
                                    R.string.bank_sdk_settings_about_app_title
                                } else {
                                    R.string.bank_sdk_settings_about_sdk_title
                                }
                            )
                        )
                    )
                ),
                applyType = ExperimentApplyType.LATEST
            )
        )

        /**
         * HOT_START default whose channel list depends on isBankApp: two channels when true, one
         * when false.
         */
        val notificationChannels = ExperimentFlag(
            key = "bank_notification_channels",
            type = Types.newParameterizedType(
                CommonExperiment::class.java,
                NotificationChannels::class.java
            ),
            defaultValue = CommonExperiment(
                data = NotificationChannels(
                    if (isBankApp) {
                        listOf(
                            NotificationChannels.BankNotificationChannel(
                                id = "notification_channel_1",
                                title = context.getString(R.string.bank_sdk_common_notification_channel_title_main),
                                importance = 5
                            ),
                            NotificationChannels.BankNotificationChannel(
                                id = "notification_channel_2",
                                title = context.getString(R.string.bank_sdk_common_notification_channel_title_news_and_offers),
                                importance = 5
                            )
                        )
                    } else {
                        // The single channel reuses the first id of the two-channel branch, titled
                        // with the app name string.
                        listOf(
                            NotificationChannels.BankNotificationChannel(
                                id = "notification_channel_1",
                                title = context.getString(R.string.bank_sdk_common_app_name),
                                importance = 5
                            )
                        )
                    }
                ),
                applyType = ExperimentApplyType.HOT_START
            )
        )

        val mirPayFeature = ExperimentFlag(
            key = "bank_mir_pay_feature",
            type = Types.newParameterizedType(
                CommonExperiment::class.java,
                MirPayFeature::class.java
            ),
            defaultValue = CommonExperiment(
                data = MirPayFeature("<MIR_PAY_APP_ID>", true),
                applyType = ExperimentApplyType.LATEST
            )
        )

        /**
         * Maps message names to deeplink templates. The snackbar titles are URL-encoded because
         * they are embedded in a query parameter. The {{url}} placeholder is left literal in the
         * template.
         */
        val webPostMessagesDeeplinks = ExperimentFlag(
            key = "bank_web_post_messages_deeplinks",
            type = Types.newParameterizedType(
                CommonExperiment::class.java,
                BankWebPostMessagesDeeplinks::class.java
            ),
            defaultValue = CommonExperiment(
                data = BankWebPostMessagesDeeplinks(
                    mapOf(
                        "id.navigate" to "acmefin://deeplink/redirect?url={{url}}&auth=yandex",
                        "id.bank-card.remove-successful" to
                            "acmefin://deeplink/snackbar?title=${UrlEncoder.encode(context.getString(R.string.bank_sdk_webview_card_successfull_deleted))}",
                        "id.bank-card.remove-failed" to
                            "acmefin://deeplink/snackbar?title=${UrlEncoder.encode(context.getString(R.string.bank_sdk_webview_card_deletion_failed))}"
                    )
                ),
                applyType = ExperimentApplyType.LATEST
            )
        )

        /**
         * These flag objects are built by their own classes from environment-dependent hosts or
         * resource strings, so their defaults depend on this instance's environment or context.
         */
        val webCookieAuthorizationScheme: ExperimentFlag<CommonExperiment<WebCookieAuthorizationScheme>> =
            WebCookieAuthorizationSchemeFlag(getBankHost(environment)).flag

        val cookieAuthorizationSpeedUp: ExperimentFlag<CommonExperiment<WebCookieAuthorizationSpeedUp>> =
            WebCookieAuthorizationSpeedUpFlag(getBankHost(environment)).flag

        val qrGenerationFeature: ExperimentFlag<CommonExperiment<QrGenerationFeatureData>> =
            QrGenerationFeatureFlag(getPayHost(environment)).flag

        val mobileTabBar: ExperimentFlag<CommonExperiment<BankMobileTabBarConfig>> =
            BankMobileTabBarFlag(
                context.getString(R.string.bank_sdk_tab_bar_main_tab),
                context.getString(R.string.bank_sdk_tab_bar_payment_tab)
            ).flag

        val creditLimitDashboard: ExperimentFlag<CommonExperiment<BankCreditLimitDashboardConfig>> =
            BankCreditLimitDashboardFlag(getBankHost(environment)).flag

        /**
         * The cast widens every entry to CommonExperiment<Any> so the cold, hot and serialize
         * paths can treat them alike; it is unchecked. Membership here decides caching and
         * reporting: LATEST flags outside the list still resolve through getExperiment but are
         * missing from serializedExperiments. Order matters only when keys repeat, and then the
         * later entry wins.
         */
        @Suppress("UNCHECKED_CAST")
        val allFlags = listOf(
            pinFeature,
            landingFeature,
            transferFeature,
            supportFeature,
            digitalCardFeature,
            paymentServiceToken,
            CommonFeatureFlags.alpha,
            settingsMenuDescription,
            CommonFeatureFlags.secondary,
            xPayTokenTitle,
            commonUrls,
            simplifiedIdValidation,
            innSuggestFeature,
            OakFlag.flag,
            CommonFeatureFlags.bravo,
            CommonFeatureFlags.charlie,
            CommonFeatureFlags.delta,
            aboutMenuDescription,
            CommonFeatureFlags.echo,
            CommonFeatureFlags.foxtrot,
            mainScreenFeature,
            cardPromoFeature,
            CommonFeatureFlags.golf,
            titleLabelOnDashboard,
            CommonFeatureFlags.hotel,
            SavingsFlags.accountImages,
            SavingsFlags.first,
            SavingsFlags.second,
            SavingsFlags.third,
            cardLandingFeature,
            CommonFeatureFlags.india,
            dashboardWalletIconFeature,
            CommonFeatureFlags.juliett,
            PineFlag.flag,
            CommonFeatureFlags.kilo,
            proCredit,
            proCreditAccount,
            esiaUpgrade,
            CommonFeatureFlags.lima,
            notificationChannels,
            BirchFlags.first,
            BirchFlags.second,
            CommonFeatureFlags.mike,
            CommonFeatureFlags.november,
            CommonFeatureFlags.oscar,
            CommonFeatureFlags.tertiary,
            CommonFeatureFlags.papa,
            mirPayFeature,
            CommonFeatureFlags.quebec,
            CommonFeatureFlags.romeo,
            PollingConfigsFlag.flag,
            ShimmersConfigFlag.flag,
            CommonFeatureFlags.sierra,
            MapleFlag.flag,
            CommonFeatureFlags.tango,
            CommonFeatureFlags.uniform,
            CommonFeatureFlags.victor,
            CedarFlag.flag,
            CommonFeatureFlags.whiskey,
            CommonFeatureFlags.xray,
            CommonFeatureFlags.yankee,
            CommonFeatureFlags.zulu,
            ElmFlag.flag,
            AshFlag.flag,
            AspenFlag.flag,
            CommonFeatureFlags.beta,
            webCookieAuthorizationScheme,
            CommonFeatureFlags.gamma,
            qrGenerationFeature,
            BeechFlag.flag,
            cookieAuthorizationSpeedUp,
            DivKitTransactionsLimitFlag.flag,
            CommonFeatureFlags.epsilon,
            CommonFeatureFlags.zeta,
            CommonFeatureFlags.eta,
            WillowFlags.first,
            WillowFlags.second,
            CommonFeatureFlags.theta,
            CommonFeatureFlags.iota,
            SpruceFlag.flag,
            webPostMessagesDeeplinks,
            FirFlag.flag,
            CommonFeatureFlags.kappa,
            CommonFeatureFlags.lambda,
            CommonFeatureFlags.mu,
            CommonFeatureFlags.nu,
            CommonFeatureFlags.xi,
            LarchFlag.flag,
            AlderFlag.flag,
            CommonFeatureFlags.omicron,
            HazelFlag.flag,
            RowanFlag.flag,
            CommonFeatureFlags.pi,
            CommonFeatureFlags.rho,
            RotationConfigurationFlag.flag,
            CommonFeatureFlags.sigma,
            BankQrCategoriesFlag.flag,
            LindenFlag(context).flag,
            CommonFeatureFlags.tau,
            CommonFeatureFlags.upsilon,
            PoplarFlag.flag,
            YewFlag.flag,
            JuniperFlag.flag,
            CommonFeatureFlags.phi,
            CypressFlag.flag,
            CommonFeatureFlags.chi,
            SequoiaFlag.flag,
            RedwoodFlag.flag,
            CommonFeatureFlags.psi,
            CommonFeatureFlags.omega,
            CommonFeatureFlags.mercury,
            CommonFeatureFlags.quaternary,
            CommonFeatureFlags.primary,
            MagnoliaFlag.flag,
            WalnutFlag.flag,
            ChestnutFlag.flag,
            KycOnlinePhotoFlag.flag,
            CommonFeatureFlags.venus,
            mobileTabBar,
            CommonFeatureFlags.earth,
            creditLimitDashboard,
            CommonFeatureFlags.mars,
            CommonFeatureFlags.jupiter,
            HickoryFlag.flag,
            SycamoreFlag.flag,
            HemlockFlag.flag,
            DeeplinkParamsFilterFlag.flag,
            LaurelFlag.flag,
            CommonFeatureFlags.saturn,
            MyrtleFlag.flag,
            CommonFeatureFlags.uranus,
            OliveFlag.flag,
            EnvironmentFeatures.create(environment),
            PalmFlag.flag,
            CommonFeatureFlags.neptune,
            CommonFeatureFlags.pluto,
            CommonFeatureFlags.moon
        ) as List<ExperimentFlag<CommonExperiment<Any>>>

        /**
         * Maps the environment to the bank host. Testing and Preprod share one host. Custom
         * recurses once with Testing, so it always gets the Testing result. A null environment
         * throws.
         */
        fun getBankHost(environment: Environment?): String = when (environment) {
            Environment.Testing, Environment.Preprod -> "https://npe.acmefin.example/"
            Environment.Production -> "https://acmefin.example/"
            // Custom environments use the testing hosts
            is Environment.Custom -> getBankHost(Environment.Testing)
            null -> throw NoWhenBranchMatchedException()
        }

        /**
         * Same mapping as getBankHost, but for the pay host used by the QR generation flag.
         */
        fun getPayHost(environment: Environment?): String = when (environment) {
            Environment.Testing, Environment.Preprod -> "https://test.checkout.acmefin.example/"
            Environment.Production -> "https://checkout.acmefin.example/"
            is Environment.Custom -> getPayHost(Environment.Testing)
            null -> throw NoWhenBranchMatchedException()
        }

        /**
         * Same mapping again for the auth proxy host, which most webview URLs in commonUrls are
         * built on.
         */
        fun getAuthProxyHost(environment: Environment?): String = when (environment) {
            Environment.Preprod, Environment.Testing -> "https://authproxy.npe.acmefin.example/"
            Environment.Production -> "https://authproxy.prod.acmefin.example/"
            is Environment.Custom -> getAuthProxyHost(Environment.Testing)
            null -> throw NoWhenBranchMatchedException()
        }
    }
}
