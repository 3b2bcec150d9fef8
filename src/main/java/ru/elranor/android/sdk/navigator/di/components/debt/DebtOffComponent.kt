/*
 * Lazily builds the debt pay-off's graph from the hosting activity and its intent, then hands the
 * parts to the screens. The payment manager is made once per component and pushed into the
 * activity by inject, while the client API and the router are looked up again on every read.
 */
package ru.elranor.android.sdk.navigator.di.components.debt

import component.DebtOrdersListComponentBuilder
import debtoff.DaggerDebtOffComponent
import debtoff.DebtOffManager
import debtoff.DebtRouter
import injection.DebtOffDependencies
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.models.data.ExternalEnvironmentData
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.android.sdk.navigator.view.views.debtoff.DebtOffActivity

/**
 * Account and external data are read from the intent when the Lazy is first read, so the intent
 * must carry them by then.
 */
internal fun DebtOffActivity.buildComponent(): Lazy<DebtOffComponent> = lazy {
    DaggerDebtOffComponent
        .builder()
        .account(DebtOffActivity.getAccountFromIntent(intent))
        .activity(this)
        .externalData(DebtOffActivity.getExternalDataFromIntent(intent))
        .build()
}

/**
 * The debt pay-off's graph, one a DebtOffActivity: its payment manager, its router and the
 * dependencies of its two screens.
 */
class DebtOffComponent internal constructor(
    val account: TankerSdkAccount,
    val activity: DebtOffActivity,
    internal val externalData: ExternalEnvironmentData,
) {
    val debtOffManager = DebtOffManager()

    val clientApi: ClientApi get() = TankerSdk.component.clientApi

    val router: DebtRouter get() = activity.router as DebtRouter

    fun inject(activity: DebtOffActivity) {
        activity.debtOffManager = debtOffManager
    }

    fun debtInfoDependencies(): Any = DebtOffDependencies(this)

    /**
     * Each call makes a new builder whose parent is this component.
     */
    fun debtOrdersListComponentBuilder(): Any = DebtOrdersListComponentBuilder().also { it.parent = this }
}
