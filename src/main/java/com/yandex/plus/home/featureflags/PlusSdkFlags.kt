/*
 * Declares the SDK's flag surface on top of the imported flags interface, mixing FeatureFlag
 * wrappers with plain String, Int, Long, Boolean and string-set values, plus two functions for the
 * radii. The companion object supplies shared defaults, each built once on first use.
 */
package com.yandex.plus.home.featureflags

import flags.FeatureFlag
import flags.PlusFlags as FeatureFlags

public interface PlusSdkFlags : FeatureFlags {
    public val homeBaseUrl: String

    /** Corner radius of a modal web view, in hundredths. */
    public fun cornerRadius(): Float

    /** Shadow radius of a modal web view, in hundredths. */
    public fun shadowRadius(): Float

    public val hostsForOpenInSystem: FeatureFlag<Set<String>>

    public val allowedHosts: FeatureFlag<Set<String>>

    public val isPanelDiagnosticEnabled: FeatureFlag<Boolean>

    public val isBadgeDiagnosticEnabled: FeatureFlag<Boolean>

    public val readyMessageTimeoutMillis: Int

    public val prefetchCacheEnabled: FeatureFlag<Boolean>

    public val dailyWidgetAnimationEnabled: Boolean

    public val forbiddenHosts: FeatureFlag<Set<String>>

    public val smartWebviewHideThreshold: Int

    public val smartWebviewDownwardScrollFriction: FeatureFlag<Int>

    public val jsBridgeAllowedHosts: Set<String>

    public val animationDurationMillis: Long

    public val tarrificatorSdkEnabled: FeatureFlag<Boolean>

    public val musicMissionsMainTest: FeatureFlag<Boolean>

    public val bottomMarginFlag: FeatureFlag<Boolean>

    /** Whether the web views check the hosts that their pages send the user to. */
    public val homeWebViewValidation: FeatureFlag<Boolean>

    public val allowedHomeWebHosts: FeatureFlag<Set<String>>

    public val allowedSmartWebHosts: FeatureFlag<Set<String>>

    public val allowedDeepLinkHosts: FeatureFlag<Set<String>>

    public companion object {
        // Computed by lazy from DefaultHostsForOpenInSystem on first read and reused afterwards;
        // lazy's default mode synchronizes that first computation across threads.
        public val DEFAULT_HOSTS_FOR_OPEN_IN_SYSTEM: Set<String> by lazy(DefaultHostsForOpenInSystem)

        // Filled the same lazy way from PlusSdkFlagsDefaultsProvider; its type is
        // PlusSdkFlagsDefaults, not this interface.
        public val DEFAULT: PlusSdkFlagsDefaults by lazy(PlusSdkFlagsDefaultsProvider)
    }
}
