/*
 * Lists the two brand types that a caller can choose between.
 */
package com.yandex.plus.core.strings

public enum class PlusSdkBrandType { YANDEX, YANGO }
