/*
 * Hosts the info screens in a full-screen fragment container built in code and routes their
 * navigation through a lazily made Router. It also holds the DI component that InfoFragment reads.
 * The navigator is attached in onResumeFragments and detached in onPause, so it is set only while
 * fragments are resumed.
 */
package ru.yandex.mobile.gasstations.view.info

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.di.component.info.buildInfoComponent
import screens.MainScreenCommand
import routing.RouterFactory
import base.BaseActivity
import navigation.DefaultRouterFactory
import navigation.Router
import navigation.RouterResumeCallback

class InfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()

        setContentView(
            FrameLayout(this).apply {
                id = R.id.fragment_container
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
            },
        )

        // Opens the first screen only on a fresh start, because on recreation the fragment manager
        // restores the existing stack.
        if (savedInstanceState == null) {
            router.navigateTo(MainScreenCommand())
        }
    }

    val routerLazy: Lazy<Router> = lazy {
        RouterFactory.create(this, DefaultRouterFactory())
    }
    val router: Router
        get() = routerLazy.value

    override fun onPause() {
        router.removeNavigator()
        super.onPause()
    }

    override fun onResumeFragments() {
        super.onResumeFragments()

        router.setNavigator(
            RouterResumeCallback(
                activity = this,
            ),
        )
    }

    val componentLazy = this.buildInfoComponent()

    /**
     * Back goes through the router instead of the default activity handling.
     */
    override fun onBackPressed() {
        router.exit()
    }
}
