/*
 * Supplies the SDK's feature flags, each built by fromConfiguration or fromExperiments with a
 * default. Properties typed FeatureFlag are built once, on first access, through lazy. The
 * plain-valued getters build a new flag on every read and fall back to a constant when its value
 * is null. DefaultHostsForOpenInSystem and PlusSdkFlagsDefaultsProvider are small function objects
 * alongside the class.
 */
package com.yandex.plus.home.featureflags

import com.yandex.plus.core.featureflags.BasePlusFlags
import com.yandex.plus.core.featureflags.ComplexFeatureFlagBuilder
import com.yandex.plus.core.featureflags.FeatureFlagProviderBuilder
import flags.FeatureFlag
import flags.Flag
import flags.FlagValue
import flags.FlagReader
import kotlin.reflect.KClass

/**
 * The SDK's flags until others are given: each is read from the SDK configuration or from the
 * experiments (whichever its configuration class names), else it has the default here.
 */
@Suppress("UNCHECKED_CAST")
public class PlusSdkFlagsDefaults : BasePlusFlags(), PlusSdkFlags {

    /**
     * Binds the builder's settings source to the configuration reader through [bind] and sets
     * [default] as the builder's value. The Set flags pass Set::class cast to KClass<Set<String>>,
     * because a class literal carries no type argument.
     */
    private fun <T : Any> fromConfiguration(
        type: KClass<T>,
        default: T?,
        bind: FeatureFlagProviderBuilder<T>.(FlagReader) -> Unit,
    ): FeatureFlag<T> = ComplexFeatureFlagBuilder(type).apply {
        settings = buildSettingsFlag { bind(configurationReader) }
        value = default
    }.build()

    /**
     * Same as fromConfiguration, but binds the experiments source to the experiments reader, so
     * these flags follow experiments rather than the SDK configuration.
     */
    private fun <T : Any> fromExperiments(
        type: KClass<T>,
        default: T?,
        bind: FeatureFlagProviderBuilder<T>.(FlagReader) -> Unit,
    ): FeatureFlag<T> = ComplexFeatureFlagBuilder(type).apply {
        experiments = buildExperimentsFlag { bind(experimentsReader) }
        value = default
    }.build()

    /** No configuration gives a modal's corners or shadow: square, without shadow. */
    override fun cornerRadius(): Float = 0f

    override fun shadowRadius(): Float = 0f

    /**
     * Rebuilt on each read; a null value becomes the empty string.
     */
    override val homeBaseUrl: String
        get() = fromConfiguration(String::class, "") { PlusHomeBaseUrlConfiguration(it).invoke(this) }.value.orEmpty()

    /**
     * Its default is PlusSdkFlags.DEFAULT_HOSTS_FOR_OPEN_IN_SYSTEM rather than an empty set. The
     * same flag instance is returned after the first access.
     */
    override val hostsForOpenInSystem: FeatureFlag<Set<String>> by lazy {
        fromConfiguration(Set::class as KClass<Set<String>>, PlusSdkFlags.DEFAULT_HOSTS_FOR_OPEN_IN_SYSTEM) { HostsForOpenInSystemConfiguration(it).invoke(this) }
    }

    override val allowedHosts: FeatureFlag<Set<String>> by lazy {
        fromConfiguration(Set::class as KClass<Set<String>>, emptySet()) { AllowedHostsConfiguration(it).invoke(this) }
    }

    override val isPanelDiagnosticEnabled: FeatureFlag<Boolean> by lazy {
        fromConfiguration(Boolean::class, false) { PanelDiagnosticEnabledConfiguration(it).invoke(this) }
    }

    override val isBadgeDiagnosticEnabled: FeatureFlag<Boolean> by lazy {
        fromConfiguration(Boolean::class, false) { BadgeDiagnosticEnabledConfiguration(it).invoke(this) }
    }

    /**
     * The default and the fallback are the same constant, so a value missing from both the source
     * and the default still yields 10 000 ms.
     */
    override val readyMessageTimeoutMillis: Int
        get() = fromConfiguration(Int::class, READY_MESSAGE_TIMEOUT_MILLIS) { ReadyMessageTimeoutConfiguration(it).invoke(this) }.value
            ?: READY_MESSAGE_TIMEOUT_MILLIS

    override val prefetchCacheEnabled: FeatureFlag<Boolean> by lazy {
        fromExperiments(Boolean::class, false) { PrefetchCacheEnabledExperiment(it).invoke(this) }
    }

    /**
     * Only an explicit true enables the animation; false and null both read as disabled.
     */
    override val dailyWidgetAnimationEnabled: Boolean
        get() = fromExperiments(Boolean::class, false) { DailyWidgetAnimationEnabledExperiment(it).invoke(this) }.value == true

    override val forbiddenHosts: FeatureFlag<Set<String>> by lazy {
        fromConfiguration(Set::class as KClass<Set<String>>, emptySet()) { ForbiddenHostsConfiguration(it).invoke(this) }
    }

    /** Read from the SDK configuration: by default the hosts are checked, and only a page's own host is allowed. */
    override val homeWebViewValidation: FeatureFlag<Boolean> by lazy { fromConfiguration(Boolean::class, true) { reader = it; key = "HOME_WEBVIEW_VALIDATION_KEY" } }

    /**
     * Bound by a literal key rather than a configuration class; the default is an empty set, and
     * the two entries below work the same way.
     */
    override val allowedHomeWebHosts: FeatureFlag<Set<String>> by lazy { fromConfiguration(Set::class as KClass<Set<String>>, emptySet()) { reader = it; key = "ALLOWED_HOME_WEB_HOSTS_KEY" } }

    override val allowedSmartWebHosts: FeatureFlag<Set<String>> by lazy { fromConfiguration(Set::class as KClass<Set<String>>, emptySet()) { reader = it; key = "ALLOWED_SMART_WEB_HOSTS_KEY" } }

    override val allowedDeepLinkHosts: FeatureFlag<Set<String>> by lazy { fromConfiguration(Set::class as KClass<Set<String>>, emptySet()) { reader = it; key = "ALLOWED_DEEPLINK_HOSTS_KEY" } }

    /**
     * Rebuilt on each read; zero when nothing gives a value.
     */
    override val smartWebviewHideThreshold: Int
        get() = fromConfiguration(Int::class, 0) { SmartWebviewHideThresholdConfiguration(it).invoke(this) }.value ?: 0

    /**
     * Defaults to 1 rather than 0.
     */
    override val smartWebviewDownwardScrollFriction: FeatureFlag<Int> by lazy {
        fromConfiguration(Int::class, 1) { SmartWebviewDownwardScrollFrictionConfiguration(it).invoke(this) }
    }

    /**
     * Rebuilt on each read; an empty set when unset.
     */
    override val jsBridgeAllowedHosts: Set<String>
        get() = fromConfiguration(Set::class as KClass<Set<String>>, emptySet()) { JsBridgeAllowedHostsConfiguration(it).invoke(this) }.value
            ?: emptySet()

    /** Read as an Int (flags hold no Long), widened. */
    override val animationDurationMillis: Long
        get() = (configurationReader.read("ANIMATION_DURATION_MILLIS_KEY") as? Number)?.toLong() ?: ANIMATION_DURATION_MILLIS

    /**
     * Comes from experiments and is off by default, like the flag below.
     */
    override val tarrificatorSdkEnabled: FeatureFlag<Boolean> by lazy {
        fromExperiments(Boolean::class, false) { TarrificatorSdkExperiment(it).invoke(this) }
    }

    override val musicMissionsMainTest: FeatureFlag<Boolean> by lazy {
        fromExperiments(Boolean::class, false) { MusicMissionsMainTestExperiment(it).invoke(this) }
    }

    /** No source sets it: pages get no bottom margin. */
    override val bottomMarginFlag: FeatureFlag<Boolean> = Flag.BooleanFlag(FlagValue.BooleanValue(false))

    /**
     * Fallbacks used when a flag yields nothing: the ready-message timeout is 10 000 ms and the
     * animation duration is 300 ms.
     */
    private companion object {
        const val READY_MESSAGE_TIMEOUT_MILLIS = 10_000
        const val ANIMATION_DURATION_MILLIS = 300L
    }
}

/** Opens no host in the system browser unless the configuration names some. */
internal object DefaultHostsForOpenInSystem : () -> Set<String> {
    override fun invoke(): Set<String> = emptySet()
}

/**
 * Returns a new PlusSdkFlagsDefaults on each call, so every caller gets its own instance and its
 * own lazily built flags.
 */
internal object PlusSdkFlagsDefaultsProvider : () -> PlusSdkFlagsDefaults {
    override fun invoke(): PlusSdkFlagsDefaults = PlusSdkFlagsDefaults()
}
