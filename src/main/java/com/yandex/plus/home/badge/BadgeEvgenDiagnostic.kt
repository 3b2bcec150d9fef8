package com.yandex.plus.home.badge

import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger

/** Reports what the backend said was wrong with a badge (fields it could not give). */
class BadgeEvgenDiagnostic {
    fun report(diagnostics: List<String>) = PlusSdkLogger.warn(PlusLogTag.SDK, "Badge diagnostics: $diagnostics")
}
