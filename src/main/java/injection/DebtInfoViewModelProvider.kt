/*
 * Builds the debt info screen's view model from the debt-off component; each get makes a new model
 * with the component's router, client API and debt-off manager.
 */
package injection

import androidx.fragment.app.Fragment
import javax.inject.Provider
import ru.elranor.android.sdk.navigator.data.repository.DebtOffRepository
import ru.elranor.android.sdk.navigator.di.components.debt.DebtOffComponent
import ru.elranor.android.sdk.navigator.view.views.debtoff.info.DebtInfoViewModel

/** Makes the debt info screen's view model from its activity's graph. */
internal class DebtInfoViewModelProvider(component: DebtOffComponent, fragment: Fragment) {

    val viewModelProvider: Provider<DebtInfoViewModel> = Provider {
        // The repository wraps the same client API that the model receives directly.
        DebtInfoViewModel(component.router, component.clientApi, DebtOffRepository(component.clientApi), component.debtOffManager)
    }
}
