package dashboard

import eo.SideEffect

/** Events of a dashboard screen: a pull-to-refresh has finished loading. */
sealed interface DashboardSideEffects : SideEffect {
    object RefreshFinished : DashboardSideEffects
}
