package com.yandex.plus.pay.ui.core.internal.featureflags

import flags.FeatureFlag
import flags.PlusFlags as FeatureFlags

public interface PlusPayUIFlags : FeatureFlags {

    public val inviteToFamily: FeatureFlag<Boolean>

    public companion object {
        // Built on first access and then reused; Kotlin's lazy is thread-safe by default.
        public val DEFAULT: DefaultPlusPayUIFlags by lazy { DefaultPlusPayUIFlags() }
    }

    public val hardcodedFlag: FeatureFlag<Boolean>

    public val anotherHardcodedFlag: FeatureFlag<Boolean>

    /** Whether the card choice lets the user add a new card. */
    public fun getPaymentMethodsFlag(): Boolean = true
}
