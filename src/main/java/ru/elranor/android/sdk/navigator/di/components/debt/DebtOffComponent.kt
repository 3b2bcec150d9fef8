package ru.elranor.android.sdk.navigator.di.components.debt

import debtoff.DaggerDebtOffComponent
import ru.elranor.android.sdk.navigator.di.components.debt.DebtOffComponent
import ru.elranor.android.sdk.navigator.view.views.debtoff.DebtOffActivity

/**
 * The account and external data are read from the intent only on the first read of the Lazy.
 */
internal fun DebtOffActivity.buildComponent(): Lazy<DebtOffComponent> = lazy {
    DaggerDebtOffComponent
        .builder()
        .account(DebtOffActivity.parseAccount(intent))
        .activity(this)
        .externalData(DebtOffActivity.parseExternalData(intent))
        .build()
}
