/*
 * Hosts the messenger screen and binds it to activity components that arrive asynchronously from
 * componentDispatcher. onCreate sets the theme, window flags and a fragment factory backed by a
 * pending component before calling super, then waits for components inside launchWhenCreated. For
 * each component it rebinds the fragment factory and result delegate, then either restores
 * navigation from the saved bundle or handles the launch intent, and hides the splash. Touch input
 * is enabled only between onResume and onPause. The startup watchdog is stopped once, either on
 * the first pre-draw of the root view (not in bottom-sheet mode) or in onDestroy.
 */
package com.yandex.messaging.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.annotation.MainThread
import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.lifecycleScope
import activitycore.ActivityResultDelegate
import activitycore.TouchControlLayout
import com.yandex.messaging.analytics.startup.MessengerReadyLogger
import com.yandex.messaging.analytics.startup.StartupMetrics
import com.yandex.messaging.internal.authorized.UserActionFailedController
import com.yandex.messaging.navigation.FragmentWrapperFactoryImpl
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import ru.yandex.mobile.gasstations.R
import sdkdi.SdkActivityComponentFactoryImpl
import sdkdi.SdkActivityComponentImpl
import tapreport.ViewTapReporter

class MessengerActivity : MessengerActivityBase() {
    val lifecycleObserver by lazy { dependencies.lifecycleObserver() }

    /**
     * Assigned only when a component arrives, so onActivityResult checks isInitialized and passes
     * earlier results only to super.
     */
    lateinit var activityDelegate: ActivityResultDelegate

    val componentDispatcher = MessengerActivityComponentDispatcher(this)
    val splashController = MessengerActivitySplashController(this)
    val userActionFailedController = UserActionFailedController(this)

    val ui by lazy { MessengerActivityUi(this) }
    val sdkComponent by lazy {
        // The cast throws ClassCastException if the factory is any other implementation.
        val factory = dependencies.sdkActivityComponentFactory() as SdkActivityComponentFactoryImpl
        SdkActivityComponentImpl(factory.parentComponent, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (this::activityDelegate.isInitialized) {
            activityDelegate.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        dependencies.uiConfigurator().configure(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StartupMetrics.markActivityCreate()

        // The tablet flag picks the bottom-sheet style over the standalone one; it is applied
        // before super.onCreate and setContentView so the views inflate with it.
        setTheme(
            if (dependencies.activityParams().canShowTabletUi) R.style.Messaging_Activity_Bottomsheet
            else R.style.Messaging_Activity_Standalone
        )

        setupDependencies()
        val startupTimingsReporter = sdkComponent.startupTimingsReporter()
        // If viewTreeObserver() returns null, no draw listener is registered.
        startupTimingsReporter.viewTreeObserver()?.addOnDrawListener(startupTimingsReporter.drawListener)

        // Lay the content out behind the system bars
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        window.setSharedElementsUseOverlay(false)

        lifecycleObserver.onCreate(savedInstanceState)

        // The factory has to be installed before super.onCreate, where the FragmentManager
        // recreates saved fragments; the promise lets those fragments wait for the first
        // component.
        var activityComponentPromise = CompletableDeferred<ActivityComponent>()
        supportFragmentManager.fragmentFactory =
            FragmentWrapperFactoryImpl(this, activityComponentPromise)

        super.onCreate(savedInstanceState)

        // Consumed by the first component only, then cleared
        var savedState = savedInstanceState
        var launchIntent: Intent? = intent

        (ui.root as TouchControlLayout).setTouchEnabled(false)
        setContentView(ui.root)
        dependencies.uiConfigurator().configure(this)

        lifecycleScope.launchWhenCreated {
            val bottomSheetBehavior = if (dependencies.activityParams().canShowTabletUi) {
                MessengerBottomSheetBehavior(this@MessengerActivity, ui.bottomsheetContainer, ui.root).also {
                    // attach gets true only on a fresh start, when there is no saved bundle.
                    it.attach(savedState == null)
                }
            } else null

            splashController.show(bottomSheetBehavior)

            // The block may run for more than one component; the promise is completed only by the
            // first.
            componentDispatcher.forEachComponent { component ->
                if (!activityComponentPromise.isCompleted) {
                    activityComponentPromise.complete(component)
                }
                val touchLayout = ui.root as TouchControlLayout
                // Suspends until a profile exists, so the tap reporter is set only after that.
                val profile = dependencies.profileHolder().awaitProfile()
                touchLayout.setTapReporter(
                    ViewTapReporter(ui.root, profile.tapTracker())
                )

                supportFragmentManager.fragmentFactory = component.fragmentFactory()
                activityDelegate = component.activityResultDelegate()

                val launchBootstrapper = component.bootstrap()
                val currentIntent = launchIntent
                val currentState = savedState

                // A saved bundle takes priority over the intent: the navigator restores its back
                // stack, and the name of its first entry is recorded as the initial screen.
                if (currentState != null) {
                    launchBootstrapper.navigator.restoreState(currentState)
                    launchBootstrapper.navigator.backStack().firstOrNull()?.let {
                        StartupMetrics.setInitialScreen(it.name)
                    }
                } else {
                    launchBootstrapper.handleIntent(currentIntent)
                }

                StartupMetrics.markComponentReady()
                // Cleared so a later component neither restores the same state again nor
                // re-handles the launch intent; it then gets handleIntent(null).
                savedState = null
                launchIntent = null

                splashController.hide()

                component.readyLogger().logReady(MessengerReadyLogger.StartupType.COLD_START)
            }

        }

        val root = ui.root
        // Runs once, just before the root's first draw, to stop the watchdog in non-bottom-sheet
        // mode.
        OneShotPreDrawListener.add(root, ViewDrawnRunnable(root, this))
    }

    override fun onDestroy() {
        with(dependencies.startupWatchdog()) {
            // The watchdog is stopped at most once. ViewDrawnRunnable may already have set
            // isPaused, in which case it has already cancelled the pending callbacks.
            if (!isPaused) {
                isPaused = true
                handler.removeCallbacksAndMessages(null)
                timeout.cancel()
            }
        }
        lifecycleObserver.onDestroy()
        super.onDestroy()
    }

    @MainThread
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent is ignored.
        if (intent == null) return
        lifecycleScope.launchWhenCreated {
            // Waits for the current component, then rebinds it as onCreate does, but only handles
            // the intent and never restores state.
            val component = componentDispatcher.componentHolder.await()
            supportFragmentManager.fragmentFactory = component.fragmentFactory()
            activityDelegate = component.activityResultDelegate()

            component.bootstrap().handleIntent(intent)
            StartupMetrics.markComponentReady()

            splashController.hide()
        }
    }

    override fun onPause() {
        lifecycleObserver.onPause()
        super.onPause()
        userActionFailedController.stop()
        (ui.root as TouchControlLayout).setTouchEnabled(false)
    }

    override fun onRestart() {
        super.onRestart()
        // The restart time is stored before HOT_START is logged.
        MessengerReadyLogger.restartTimestamp = SystemClock.elapsedRealtime()

        lifecycleScope.launch {
            // If there is no current component yet, nothing is logged.
            componentDispatcher.currentComponent()?.readyLogger()?.logReady(MessengerReadyLogger.StartupType.HOT_START)
        }
    }

    override fun onResume() {
        lifecycleObserver.onResume()
        super.onResume()
        userActionFailedController.start()
        (ui.root as TouchControlLayout).setTouchEnabled(true)
        dependencies.profileHolder().runWithProfile { it.presenceController().markActive() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // State is written only when a component exists, and before super saves the fragments.
        val c = componentDispatcher.currentComponent()
        c?.stateSaver()?.saveState(outState)

        lifecycleObserver.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)

    }

    override fun onStart() {
        lifecycleObserver.onStart()
        super.onStart()
    }

    override fun onStop() {
        lifecycleObserver.onStop()
        super.onStop()
    }

    class ViewDrawnRunnable(
        view: View,
        private val activity: MessengerActivity
    ) : Runnable {
        override fun run() {
            with(activity.dependencies.startupWatchdog()) {
                // In bottom-sheet mode the first draw leaves the watchdog running, so onDestroy is
                // the only place shown that stops it.
                if (!isBottomSheet && !isPaused) {
                    isPaused = true
                    handler.removeCallbacksAndMessages(null)
                    timeout.cancel()
                }
            }
        }
    }
}
