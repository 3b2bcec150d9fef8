package panel

import unnamed.EvgenDiagnostic

/** Diagnostics of the panel view. */
class Logger(val diagnostic: EvgenDiagnostic)
