/*
 * Assembles a DebtOffComponent through a builder that collects the account, the debt-off activity
 * and the external environment data. The setters return the builder, so calls can be chained in
 * any order. build needs all three values to be set.
 */
package debtoff

import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.di.components.debt.DebtOffComponent
import ru.elranor.android.sdk.navigator.models.data.ExternalEnvironmentData
import ru.elranor.android.sdk.navigator.view.views.debtoff.DebtOffActivity

/** Builds the debt pay-off's graph (DebtOffComponent), written by hand, from what the activity's intent carries. */
internal object DaggerDebtOffComponent {

    /**
     * Each call returns a new builder, so separate builds share no values.
     */
    fun builder() = Builder()

    class Builder {
        private var account: TankerSdkAccount? = null
        private var activity: DebtOffActivity? = null
        private var externalData: ExternalEnvironmentData? = null

        fun account(account: TankerSdkAccount) = apply { this.account = account }

        fun activity(activity: DebtOffActivity) = apply { this.activity = activity }

        fun externalData(externalData: ExternalEnvironmentData) = apply { this.externalData = externalData }

        // checkNotNull throws IllegalStateException at the first value left unset. Setting a value
        // twice keeps the last one.
        fun build() = DebtOffComponent(checkNotNull(account), checkNotNull(activity), checkNotNull(externalData))
    }
}
