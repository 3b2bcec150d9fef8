package modules

import di.AppComponentImpl
import navigation.Router
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.yandex.mobile.gasstations.utils.AppAvailabilityProvider
import ru.yandex.mobile.gasstations.view.info.InfoViewModel

/** Makes the info list's view model: the station server's profile information, read through the SDK. */
class InfoFragmentModule {
    fun provideInfoViewModel(app: AppComponentImpl, router: Router, contextProvider: ContextProvider, availability: AppAvailabilityProvider) =
        InfoViewModel(TankerSdk.component.publicClientApi, availability, router, contextProvider, app.logger(), app.settingsManager)
}
