/*
 * Builds the main screen's dependencies by hand. It takes shared objects from the app graph,
 * creates helpers of its own, and fills the fields of the main activity and the bottom view. One
 * main view model is made lazily and handed to both injection targets, so they share it. It also
 * hands out the builder for the price filter sheet's graph.
 */
package maingraph

import androidx.fragment.app.FragmentActivity
import di.AppComponent
import di.AppComponentImpl
import locationsettings.LocationSettingsClient
import modules.MainModule
import permissions.PermissionHelper
import ru.yandex.mobile.gasstations.di.module.plus.PlusSdkModule
import ru.yandex.mobile.gasstations.di.component.main.MainComponent
import ru.yandex.mobile.gasstations.utils.NightModeManagerProvider
import ru.yandex.mobile.gasstations.view.main.BottomView
import ru.yandex.mobile.gasstations.view.main.MainActivity
import ru.yandex.mobile.gasstations.view.main.MainRouter
import ru.yandex.mobile.gasstations.view.main.MainViewModel

/**
 * The main screen's graph, wired by hand: the app's shared objects, and the screen's own, created
 * once per graph.
 */
class MainComponentImpl(
    private val mainModule: MainModule,
    dependencies: AppComponent,
    private val router: MainRouter,
    private val activity: FragmentActivity,
    private val url: String?,
) : MainComponent {

    /**
     * This cast throws ClassCastException for any other AppComponent implementation, since the
     * concrete members used below exist only on AppComponentImpl.
     */
    private val app = dependencies as AppComponentImpl

    /**
     * Lazy, so the view model is made on the first injection and then reused by both the activity
     * and the bottom view of this graph.
     */
    private val mainViewModel: MainViewModel by lazy {
        mainModule.provideMainViewModel(app, activity, router, url, app.flutterModule())
    }

    private val plusSdkModule = PlusSdkModule()

    override fun inject(activity: MainActivity) {
        activity.locationManager = app.locationManager
        activity.nightModeManagerProvider = NightModeManagerProvider(app.application, app.userSettingsProvider)
        activity.configurationUpdater = mainModule.provideConfigurationUpdater(activity)
        activity.settingsManager = app.settingsManager
        activity.userSettingsProvider = app.userSettingsProvider
        activity.locationSettingsClient = LocationSettingsClient(activity)
        activity.mapPricesProvider = app.mapPricesManager
        activity.mainPlugin = app.mainPlugin
        activity.authManager = app.authManager()
        activity.permissionHelper = PermissionHelper(activity)
        activity.filterConfigProvider = app.filterConfigProvider
        activity.pinImageUrlManager = app.pinImageUrlManager()
        activity.mainViewModel = mainViewModel
    }

    override fun inject(view: BottomView) {
        view.authManager = app.authManager()
        // A new plus SDK component is created on each call, using the activity this graph was
        // built with rather than the view's own context.
        view.plusSdkComponent = app.plusSdk(activity).createComponent(
            plusSdkModule.providePlusSdkComponentDependencies(activity, app.plusPaymentMethodsFacade, app.loginRequestManager, app.authManager()),
        )
        view.mainViewModel = mainViewModel
    }

    override fun pricesBuilder() = PricesFilterComponent.Builder(app)
}
