package badge

import unnamed.EvgenDiagnostic

/** Diagnostics of the badge widget. */
class BadgeDiagnostic(val diagnostic: EvgenDiagnostic)
