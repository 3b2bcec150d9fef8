/*
 * Provides one shared property reference to MatchResult.range.
 */
package com.yandex.plus.pay.ui.core.internal.utils

import kotlin.jvm.internal.PropertyReference1Impl

// Reference to MatchResult.range, used by TemplateStringScope.find
internal class TemplateStringScopeFindRange : PropertyReference1Impl(MatchResult::class.java, "range", "getRange()Lkotlin/ranges/IntRange;", 0) {
    companion object {
        @JvmField
        val INSTANCE = TemplateStringScopeFindRange()
    }

    /**
     * A receiver that is not a MatchResult, null included, fails the cast and throws.
     */
    override fun get(receiver: Any?): Any = (receiver as MatchResult).range
}
