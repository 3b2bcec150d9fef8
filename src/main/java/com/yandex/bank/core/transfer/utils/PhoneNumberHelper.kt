package com.yandex.bank.core.transfer.utils

/**
 * Phone numbers as the transfer screens take them: a Russian number typed with or without the
 * country code (8 or 7) becomes "+7" and ten digits; any other number keeps its digits after "+".
 */
object PhoneNumberHelper {

    fun normalize(phone: String): String {
        val digits = phone.filter(Char::isDigit)
        return when {
            digits.length == 10 -> "+7$digits"
            digits.length == 11 && digits[0] == '8' -> "+7" + digits.substring(1)
            else -> "+$digits"
        }
    }

    /** Only digits, spaces, "+", "-" and brackets, with 10 to 15 digits in all. */
    fun isValid(phone: String): Boolean =
        phone.all { it.isDigit() || it in " +-()" } && phone.count(Char::isDigit) in 10..15
}
