package com.yandex.passport.internal.report.diary

/** Formats an authorization URL property as "key-value". */
internal object AuthorizationUrlEntryFormatter : (Map.Entry<String, String>) -> CharSequence {
    /**
     * Joins without escaping; key "uid", value "42" gives "uid-42".
     */
    override fun invoke(entry: Map.Entry<String, String>): CharSequence { return "${entry.key}-${entry.value}" }
}
