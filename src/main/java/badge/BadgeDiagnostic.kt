package badge

import com.yandex.plus.home.analytics.evgen.EvgenDiagnostic

/** Diagnostics of the badge widget. */
class BadgeDiagnostic(val diagnostic: EvgenDiagnostic)
