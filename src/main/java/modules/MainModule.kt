/*
 * Builds the main screen's dependencies from the app component and the station SDK.
 * provideMainViewModel fills MainViewModel.Factory with the app component's managers, the SDK's
 * public client API, a Passport UI API tied to the activity, a new FilterPlugin on the application
 * scope and a new DeeplinkManager. It then asks a ViewModelProvider over the activity for
 * MainViewModel. The provider returns a model already in the activity's store, so the factory and
 * the objects built for it are used only when no model is stored yet.
 */
package modules

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.yandex.passport.api.Passport
import di.AppComponentImpl
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.yandex.mobile.gasstations.utils.ConfigurationUpdater
import ru.yandex.mobile.gasstations.utils.deeplink.DeeplinkManager
import ru.yandex.mobile.gasstations.utils.flutter.FlutterModule
import plugins.FilterPlugin
import ru.yandex.mobile.gasstations.view.main.MainRouter
import ru.yandex.mobile.gasstations.view.main.MainViewModel

/** Builds what the main screen holds for its own life: its view model and its configuration updater. */
class MainModule {

    /**
     * Each call makes a new updater for the given activity; the module neither keeps nor shares
     * it.
     */
    fun provideConfigurationUpdater(activity: FragmentActivity) = ConfigurationUpdater(activity)

    /** The view model outlives a recreated screen: it is kept in the screen's view-model store. */
    fun provideMainViewModel(
        app: AppComponentImpl,
        activity: FragmentActivity,
        router: MainRouter,
        url: String?,
        flutterModule: FlutterModule,
    ): MainViewModel = ViewModelProvider(
        activity,
        MainViewModel.Factory(
            owner = activity,
            userSettingsDeeplink = url,
            router = router,
            authManager = app.authManager(),
            userCredentialsStore = app.credentialStore,
            settingsManager = app.settingsManager,
            smartRatingManager = app.smartRatingManager,
            locationManager = app.locationManager,
            mapPricesProvider = app.mapPricesManager,
            clientApi = TankerSdk.component.publicClientApi,
            logger = app.logger(),
            tankerSdk = TankerSdk,
            introStoryManager = app.introStoryManager,
            tipsService = app.deferredTipsService,
            connectionChecker = app.connectionChecker,
            passportUiApi = Passport.createPassportUiApi(activity),
            flutterModule = flutterModule,
            filterPlugin = FilterPlugin(app.applicationScope),
            filterConfigProvider = app.filterConfigProvider,
            deeplinkManager = DeeplinkManager(),
        ),
    )[MainViewModel::class.java]
}
