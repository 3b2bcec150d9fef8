package com.yandex.passport.internal.entities

/** How a phone number is confirmed, as the backend names it. */
enum class ConfirmMethod(val value: String) { BY_SMS("by_sms") }
