/*
 * Wraps a parsed libphonenumber PhoneNumber together with the normalized string it came from, and
 * derives display and validity values lazily. parse is the entry point: it checks the raw input
 * and normalizes it, then parses it with Russia as the default region. It returns null on invalid
 * input or on a parse error.
 */
package com.yandex.bank.core.transfer.utils.domain.entities

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber
import com.yandex.bank.core.transfer.utils.PhoneNumberHelper

import logging.ErrorLogger

class PhoneNumberEntry(
    val number: PhoneNumber,
    val rawPhone: String
) {
    /**
     * Computed once on first read and cached, in the library's international format.
     */
    val formatted: String by lazy {
        phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
    }

    val normalized: String by lazy {
        PhoneNumberHelper.normalize(rawPhone)
    }

    // 7 is the country calling code of Russia
    val isRuPhone: Boolean by lazy {
        isValidPhone && number.countryCode == 7
    }

    val isValidPhone: Boolean by lazy {
        // Valid only when the helper accepts rawPhone and its normalized form is exactly 12
        // characters; isRuPhone builds on this.
        PhoneNumberHelper.isValid(rawPhone) && normalized.length == 12
    }

    companion object {
        val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()

        fun parse(phoneNumber: String): PhoneNumberEntry? {
            return if (PhoneNumberHelper.isValid(phoneNumber)) {
                val normalized = PhoneNumberHelper.normalize(phoneNumber)

                runCatching {
                    // The region is used only when the normalized text lacks an international
                    // prefix; a thrown parse error is logged and turned into null.
                    phoneUtil.parse(normalized, "RU")
                }.onFailure {
                    ErrorLogger.log("Failed to parse phone number $phoneNumber")
                }.getOrNull()?.let { PhoneNumberEntry(it, normalized) }
            } else {
                null
            }
        }
    }
}
