package com.yandex.plus.core.analytics

/** Reports the SDK's own failures to a metrics reporter. */
interface ErrorReporter
