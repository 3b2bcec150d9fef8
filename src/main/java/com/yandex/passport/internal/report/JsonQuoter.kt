/*
 * Wraps a string in double quotes as is: abc becomes "abc".
 */
package com.yandex.passport.internal.report

internal object JsonQuoter : (String) -> String {
    override fun invoke(arg: String): String = "\"${arg}\""
}
