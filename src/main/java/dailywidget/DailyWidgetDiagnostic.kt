package dailywidget

import unnamed.EvgenDiagnostic

/** Diagnostics of the daily widget. */
class DailyWidgetDiagnostic(val diagnostic: EvgenDiagnostic)
