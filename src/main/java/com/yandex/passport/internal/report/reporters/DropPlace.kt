package com.yandex.passport.internal.report.reporters

/** Where an account was dropped from the device. */
enum class DropPlace { BIND_PHONE_SUBMIT, BIND_PHONE_COMMIT }
