/*
 * Hosts the car-creation flow in one full-screen frame container. The router is created on first
 * use. It holds a navigator only between onResumeFragments and onPause, and the first screen is
 * pushed only on a fresh start. Open and close analytics events are reported, and when the
 * activity finishes for good a car-added result goes through the payment session factory.
 */
package ru.elranor.android.sdk.navigator.view.views.car.add

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import ru.elranor.android.sdk.navigator.analytics.Analytics
import base.BaseActivity
import carcreator.CarCreatorAction
import retained.attach
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.navigation.BaseRouterProvider
import ru.elranor.navigation.Router
import ru.yandex.mobile.gasstations.R
import theme.ThemeHelper

class CarCreatorActivity : BaseActivity(), BaseRouterProvider {

    private val routerLazy = lazy { attach(this, CarCreatorRouter()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ThemeHelper.applyTheme(this, 0)

        setContentView(
            FrameLayout(this).apply {
                id = R.id.fragment_container
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        )

        Analytics.reportShowEvent(Constants.ShowEvent.Open)

        // Set ahead, as a result set once the screen has finished no longer reaches its caller.
        setResult(Activity.RESULT_OK)

        // After a recreation the fragment manager restores the current screen, so navigating again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            // The extra must hold a CarCreatorSource; if it is missing or of another type, the
            // cast throws.
            carRouter.navigateTo(CarCreatorAction(intent.getSerializableExtra("KEY_EXTRA") as CarCreatorSource))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Analytics.reportShowEvent(Constants.ShowEvent.Close)

        // isFinishing is false on a configuration change, so the car-added result is sent only
        // when the screen closes for good.
        if (isFinishing) {
            TankerSdk
                .paymentSessionFactory
                .sendResult("RESULT_CAR_ADDED", Unit)

            finish()
        }
    }

    override fun onPause() {
        // The navigator is removed while paused so that no fragment transaction runs on a paused
        // activity.
        carRouter.removeNavigator()
        super.onPause()
    }

    override fun onResumeFragments() {
        // Fragments have resumed by this point, so the new navigator can commit transactions.
        carRouter.setNavigator(CarCreatorNavigator(this))
        super.onResumeFragments()
    }

    private val carRouter
        get() = routerLazy.value

    override fun getRouter(): Router = carRouter

    /**
     * Back is handled by the router's own back stack instead of the default activity behaviour.
     */
    override fun onBackPressed() {
        carRouter.back()
    }

    companion object
}
