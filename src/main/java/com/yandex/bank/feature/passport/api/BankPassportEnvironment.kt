package com.yandex.bank.feature.passport.api

/** The sign-in SDK's environment the SDK's accounts belong to. */
enum class BankPassportEnvironment { TESTING, PRODUCTION }
