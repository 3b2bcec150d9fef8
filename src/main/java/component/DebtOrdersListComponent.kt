package component

import javax.inject.Provider
import modules.DebtOrdersListModule
import ru.elranor.android.sdk.navigator.data.repository.DebtOffRepository
import ru.elranor.android.sdk.navigator.di.components.debt.DebtOffComponent
import ru.elranor.android.sdk.navigator.models.data.Debt
import ru.elranor.android.sdk.navigator.view.views.debtoff.orders.list.DebtOrdersListFragment
import ru.elranor.android.sdk.navigator.view.views.debtoff.orders.list.DebtOrdersListViewModel

/** The debt orders screen's graph: its view model, made from the activity's graph and the orders shown. */
internal class DebtOrdersListComponent(
    parent: DebtOffComponent,
    module: DebtOrdersListModule,
    fragment: DebtOrdersListFragment,
    orders: List<Debt.OrderItem>,
) {
    val viewModelProvider: Provider<DebtOrdersListViewModel> = Provider {
        DebtOrdersListViewModel(parent.router, orders, module.dateFormatter(), DebtOffRepository(parent.clientApi), parent.debtOffManager)
    }
}

/** What the debt orders screen hands its graph. */
internal class DebtOrdersListComponentBuilder {
    lateinit var parent: DebtOffComponent
    lateinit var fragment: DebtOrdersListFragment
    lateinit var orders: List<Debt.OrderItem>
}
