/*
 * Hosts the taxi home flow in a single full-screen fragment container and serves its router to
 * fragments through BaseRouterProvider. The router is created lazily through the retained helper.
 * Navigation commands reach the container only while a navigator is attached, which is from
 * onResumeFragments until onPause. The home screen is opened on first creation only, and back
 * presses go to the router. The companion reads the account and external data passed in a Bundle.
 */
package ru.elranor.android.sdk.navigator.view.views.taxi.home

import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import base.BaseActivity
import components.HomeComponent
import navigation.RouterResumeCallback
import ru.elranor.navigation.BaseRouterProvider
import ru.elranor.navigation.Router
import retained.attach as retained
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.di.components.home.taximeter.buildComponent
import ru.elranor.android.sdk.navigator.models.data.ExternalEnvironmentData
import ru.yandex.mobile.gasstations.R
import screens.TaxiProHomeScreen
import taxirouting.TaxiRouter
import taxirouting.TaxiRouterImpl

internal class TaxiProHomeActivity : BaseActivity(), BaseRouterProvider {

    private val routerLazy = lazy {
        retained(this, TaxiRouterImpl())
    }

    override fun getRouter(): Router = taxiRouter

    val taxiRouter: TaxiRouter by routerLazy

    private val componentLazy = buildComponent()

    val component: HomeComponent by componentLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
            FrameLayout(this).apply {
                id = R.id.fragment_container
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        )
        // A non-null saved state means the activity is being recreated, so the home screen is not
        // pushed a second time.
        if (savedInstanceState == null) taxiRouter.navigateTo(TaxiProHomeScreen(0))
    }

    override fun onPause() {
        taxiRouter.removeNavigator()
        super.onPause()
    }

    override fun onResumeFragments() {
        taxiRouter.setNavigator(RouterResumeCallback(this, R.id.fragment_container))
        super.onResumeFragments()
    }

    override fun onBackPressed() {
        // super is not called, so the router alone decides what back does.
        taxiRouter.back()
    }

    companion object {

        /**
         * API 33 and later use the typed getSerializable; older versions use the untyped call with
         * a safe cast. Either way !! throws if the extra is absent or of another type.
         */
        fun parseAccount(arguments: Bundle) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments.getSerializable("EXTRA_ACCOUNT", TankerSdkAccount::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments.getSerializable("EXTRA_ACCOUNT") as? TankerSdkAccount
        }!!

        fun parseExternalData(arguments: Bundle) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments.getSerializable("EXTRA_EXTERNAL_DATA", ExternalEnvironmentData::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments.getSerializable("EXTRA_EXTERNAL_DATA") as? ExternalEnvironmentData
        }!!

    }

}
