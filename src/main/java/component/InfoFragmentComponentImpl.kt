/*
 * Makes the info list's view model on demand from the app component, the host activity's router,
 * and helpers built on the application context.
 */
package component

import androidx.fragment.app.Fragment
import di.AppComponent
import di.AppComponentImpl
import infograph.InfoComponentImpl
import javax.inject.Provider
import modules.InfoFragmentModule
import providers.ContextProvider
import ru.yandex.mobile.gasstations.utils.AppAvailabilityProvider
import ru.yandex.mobile.gasstations.view.info.InfoActivity
import ru.yandex.mobile.gasstations.view.info.InfoViewModel

/** The info list's graph inside its activity's one ([InfoComponentImpl]): it makes the list's view model. */
class InfoFragmentComponentImpl(appComponent: AppComponent, module: InfoFragmentModule, fragment: Fragment) {
    /**
     * Reads the fragment's context and activity on each get, so it may only be called while the
     * fragment is attached. The cast fails if the host is not InfoActivity.
     */
    val viewModelProvider: Provider<InfoViewModel> = Provider {
        val context = fragment.requireContext().applicationContext
        module.provideInfoViewModel(
            appComponent as AppComponentImpl,
            (fragment.requireActivity() as InfoActivity).router,
            ContextProvider(context),
            AppAvailabilityProvider(context),
        )
    }
}
