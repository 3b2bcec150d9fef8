package ru.elranor.utils

import java.util.regex.Pattern

/** Phone numbers as users type them: digits with optional spaces, brackets and dashes. */
object Patterns {
    /** A Russian mobile number: +7 or 8, then ten digits. */
    val RUS_PHONE_NUMBER: Pattern = Pattern.compile("^(\\+7|8)[\\s(-]*\\d{3}[\\s)-]*\\d{3}[\\s-]*\\d{2}[\\s-]*\\d{2}$")

    /** A Turkish mobile number: optional +90 or 0, then 5 and nine digits. */
    val TUR_PHONE_NUMBER: Pattern = Pattern.compile("^(\\+90|0)?[\\s(-]*5\\d{2}[\\s)-]*\\d{3}[\\s-]*\\d{2}[\\s-]*\\d{2}$")
}
