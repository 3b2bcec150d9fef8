package infograph

import android.content.Context
import androidx.fragment.app.Fragment
import javax.inject.Provider
import di.AppComponent
import navigation.Router
import ru.elranor.android.sdk.navigator.models.data.UserProfileInformation
import ru.yandex.mobile.gasstations.utils.AppAvailabilityProvider
import ru.yandex.mobile.gasstations.view.info.about.AboutAppViewModel
import ru.yandex.mobile.gasstations.di.component.info.InfoComponent

/** The info screen's graph: the app's graph, the info activity's router and the application context. */
class InfoComponentImpl(
    override val appComponent: AppComponent,
    override val router: Router,
    val context: Context,
) : InfoComponent {
    override fun aboutAppComponentFactory() = AboutAppComponentFactory(this)
}

/** Makes the about screen's graph for its fragment and the entries it lists. */
class AboutAppComponentFactory(private val info: InfoComponentImpl) {
    fun create(fragment: Fragment, items: List<UserProfileInformation.Item>) = AboutAppComponent(info, items)
}

/** The about screen's graph: its view model, with the info activity's router. */
class AboutAppComponent(info: InfoComponentImpl, items: List<UserProfileInformation.Item>) {
    val viewModelProvider: Provider<AboutAppViewModel> = Provider {
        AboutAppViewModel(items, info.router, AppAvailabilityProvider(info.context))
    }
}
