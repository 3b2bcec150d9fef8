/*
 * Converts the public auto-login builder or interface into this data class, turning the filter
 * into the internal Filter. The builder only stores what its setters get. The mode starts as
 * exactly one account, but the filter has no default.
 */
package com.yandex.passport.internal.properties

import com.yandex.passport.api.PassportAutoLoginMode
import com.yandex.passport.api.PassportAutoLoginProperties
import com.yandex.passport.api.PassportFilter
import com.yandex.passport.internal.entities.Filter

data class AutoLoginProperties(
    override val filter: Filter,
    override val mode: PassportAutoLoginMode,
) : PassportAutoLoginProperties {

    class Builder : PassportAutoLoginProperties.Builder {
        internal var filter: PassportFilter? = null
        internal var mode = PassportAutoLoginMode.EXACTLY_ONE_ACCOUNT

        override fun setFilter(filter: PassportFilter) = apply { this.filter = filter }
        override fun setMode(mode: PassportAutoLoginMode) = apply { this.mode = mode }
    }

    companion object {
        /**
         * Throws IllegalStateException with the message below if setFilter was never called.
         */
        fun from(builder: Builder) =
            AutoLoginProperties(Filter.from(checkNotNull(builder.filter) { "You must set filter" }), builder.mode)

        /**
         * Returns an instance of this class unchanged and rebuilds any other implementation.
         */
        fun from(properties: PassportAutoLoginProperties) =
            properties as? AutoLoginProperties ?: AutoLoginProperties(Filter.from(properties.filter), properties.mode)
    }
}
