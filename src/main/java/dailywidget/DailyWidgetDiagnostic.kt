package dailywidget

import com.yandex.plus.home.analytics.evgen.EvgenDiagnostic

/** Diagnostics of the daily widget. */
class DailyWidgetDiagnostic(val diagnostic: EvgenDiagnostic)
