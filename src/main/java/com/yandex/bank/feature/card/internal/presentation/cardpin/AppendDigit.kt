/*
 * Appends the digit's decimal text: "12".appendDigit(3) gives "123".
 */
package com.yandex.bank.feature.card.internal.presentation.cardpin

fun String.appendDigit(digit: Int): String = this + digit
