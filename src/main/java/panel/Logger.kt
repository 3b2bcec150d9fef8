package panel

import com.yandex.plus.home.analytics.evgen.EvgenDiagnostic

/** Diagnostics of the panel view. */
class Logger(val diagnostic: EvgenDiagnostic)
