/*
 * Formats one byte as two lowercase hex digits, so -1 becomes "ff".
 */
package com.yandex.bank.core.utils

import java.util.Locale

private val HexByteFormatter = { byte: Byte -> String.format(Locale.ROOT, "%02x", byte) }
