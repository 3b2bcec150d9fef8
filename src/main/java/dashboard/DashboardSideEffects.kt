package dashboard

import com.yandex.bank.core.mvp.SideEffect

/** Events of a dashboard screen: a pull-to-refresh has finished loading. */
sealed interface DashboardSideEffects : SideEffect {
    object RefreshFinished : DashboardSideEffects
}
