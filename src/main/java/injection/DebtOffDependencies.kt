package injection

import ru.elranor.android.sdk.navigator.di.components.debt.DebtOffComponent

/** What the debt info screen takes from its activity's graph. */
internal class DebtOffDependencies(val parentComponent: DebtOffComponent)
