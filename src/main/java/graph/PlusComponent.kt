package graph

import androidx.fragment.app.FragmentActivity
import di.AppComponent
import di.AppComponentImpl
import ru.yandex.mobile.gasstations.di.module.plus.PlusSdkModule
import ru.yandex.mobile.gasstations.view.plus.PlusHomeActivity

/** The plus home screen's graph: it fills the screen's injected fields. */
interface PlusComponent {
    fun inject(activity: PlusHomeActivity)
}

/** What the plus home screen's graph is built from: the app's graph and the screen. */
class PlusComponentBuilder {
    var dependencies: AppComponent? = null
    var activity: FragmentActivity? = null
}

/** The screen's SDK component (its lifecycle, the app's sign-in, the payment SDK's card choice) and the app's image loader. */
class PlusComponentImpl(
    private val plusSdkModule: PlusSdkModule,
    dependencies: AppComponent,
    private val activity: FragmentActivity,
) : PlusComponent {

    private val app = dependencies as AppComponentImpl

    override fun inject(activity: PlusHomeActivity) {
        activity.plusSdk = app.plusSdk(this.activity).createComponent(
            plusSdkModule.providePlusSdkComponentDependencies(this.activity, app.plusPaymentMethodsFacade, app.loginRequestManager, app.authManager()),
        )
        activity.plusImageLoaderImpl = app.plusImageLoader
    }
}
