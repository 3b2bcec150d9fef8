/*
 * Prefixes a flag key with "known.", so "x" becomes "known.x".
 */
package com.yandex.xplat.xflags

internal object KnownFlagKeyMapper : (String) -> String {
    override fun invoke(key: String): String {
        return "known." + key
    }

}
