/*
 * Formats a byte as two lowercase hex digits: 10 gives 0a, -1 gives ff.
 */
package com.yandex.passport.internal.report

internal object HexByteFormatter : (Byte) -> String {
    override fun invoke(arg: Byte) = "%02x".format(arg)
}
