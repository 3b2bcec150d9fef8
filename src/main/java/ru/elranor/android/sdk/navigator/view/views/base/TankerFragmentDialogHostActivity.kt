/*
 * Hosts a single dialog-fragment screen inside a blank full-screen container. The screen arrives
 * as a Serializable extra under KEY_SCREEN and becomes the router's root on first creation. The
 * router is created lazily. It gets a navigator in onResumeFragments and loses it in onPause, so a
 * navigator is attached only between those callbacks. finishIfEmpty closes the activity once no
 * DialogFragment remains, and back presses are ignored.
 */
package ru.elranor.android.sdk.navigator.view.views.base

import base.BaseActivity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import component.ComponentProvider
import dialogs.EmptyFinisher
import retained.attach as applyAutoDispose
import ru.elranor.navigation.BaseRouterProvider
import navigation.DefaultRouterFactory
import ru.elranor.navigation.Router
import navigation.RouterResumeCallback
import ru.elranor.android.sdk.navigator.di.components.buildComponent
import ru.elranor.navigation.DialogFragmentScreen
import ru.yandex.mobile.gasstations.R

internal class TankerFragmentDialogHostActivity : BaseActivity(), BaseRouterProvider, ComponentProvider,
    EmptyFinisher {

    val routerInstance by lazy {
        applyAutoDispose(this, DefaultRouterFactory())
    }

    override fun getComponent() = component.createComponent()

    private val component by buildComponent()

    override fun getRouter(): Router = routerInstance

    override fun finishIfEmpty() {
        // Only DialogFragment instances count. Any other fragment does not keep the activity open.
        val hasFragments = supportFragmentManager.fragments.any { it is DialogFragment }

        if (!hasFragments) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val container = FrameLayout(this).apply {
            id = R.id.fragment_container
            // With no background, the container draws nothing behind the dialog.
            background = null
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        setContentView(container)

        // savedInstanceState is null only on first creation. After recreation the fragment manager
        // restores the screen, so setting the root again would duplicate it.
        if (savedInstanceState == null) {
            // A missing extra, or one of the wrong type, becomes null through the safe cast. The
            // activity then finishes with nothing shown.
            val screen = intent.extras?.getSerializable(KEY_SCREEN) as? DialogFragmentScreen
            if (screen != null) {
                routerInstance.newRootScreen(screen)
            } else {
                finish()
            }
        }
    }

    override fun onPause() {
        // The navigator is detached before the pause completes.
        routerInstance.removeNavigator()
        super.onPause()
    }

    override fun onResumeFragments() {
        routerInstance.setNavigator(
            RouterResumeCallback(
                activity = this,
            )
        )
        super.onResumeFragments()
    }

    fun isTablet(): Boolean {
        return resources.getBoolean(R.bool.tanker_is_tablet)
    }

    /**
     * System back is swallowed, so it never finishes this activity directly.
     */
    override fun onBackPressed() = Unit


    companion object {
        private const val KEY_SCREEN = "KEY_SCREEN"
    }

}
