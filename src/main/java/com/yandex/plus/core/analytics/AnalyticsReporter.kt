package com.yandex.plus.core.analytics

import reporting.EventReporter

/** One reporter that takes both the SDK's events and its errors. */
interface AnalyticsReporter : EventReporter, ErrorReporter
