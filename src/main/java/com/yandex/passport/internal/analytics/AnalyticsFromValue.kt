package com.yandex.passport.internal.analytics

/** Which flow signed an account in, as the reports tell it. */
enum class AnalyticsFromValue { IDENTIFIER, LITE_TRACK }
