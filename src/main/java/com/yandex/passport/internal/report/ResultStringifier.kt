/*
 * Turns any value into text with toString; null becomes the text null.
 */
package com.yandex.passport.internal.report

internal object ResultStringifier : (Any?) -> String {
    override fun invoke(arg: Any?): String = arg.toString()
}
