/*
 * Onboarding screen that checks plugin availability when its view is created. If onboarding is
 * available, the normal brick path runs: createBrick awaits the activity component, binds this
 * fragment into the dependencies builder and starts the onboarding controller. Otherwise it
 * reports an error, routes straight to the screen meant to follow onboarding and shows an empty
 * frame.
 */
package com.yandex.messaging.ui.onboarding

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout

import androidx.lifecycle.lifecycleScope

import com.yandex.messaging.activity.ActivityComponent
import com.yandex.messaging.navigation.MessengerFragment
import com.yandex.messaging.plugins.MessengerPlugins
import com.yandex.bricks.Brick

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

import di.OnboardingDependenciesBuilderImpl
import di.OnboardingDependenciesImpl

import logging.ErrorLogger

import onboardingargs.OnboardingArguments

class OnboardingFragment(
    activity: Activity,
    activityComponentAsync: Deferred<out ActivityComponent>
) : MessengerFragment<OnboardingArguments>(activity, activityComponentAsync) {

    override suspend fun createBrick(): Brick {
        val activityComponent = activityComponentAsync.await()

        // The builder is cast to its concrete type so that the fragment field can be set before
        // the dependencies are assembled.
        val dep = (activityComponent.onboardingDependenciesBuilder() as OnboardingDependenciesBuilderImpl).apply {
            fragment = this@OnboardingFragment
        }

        val obStarter = OnboardingDependenciesImpl(
            dep.appComponent,
            dep.profileComponent,
            dep.activityComponent,
            this,
        ).controllerProvider.get()

        // After the controller starts, no brick is returned, because the next line always throws
        // IllegalStateException.
        obStarter.start()

        error("onboarding is not available")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): FrameLayout {
        return if (MessengerPlugins.Onboarding.instance.isAvailable()) {
            super.onCreateView(inflater, container, savedInstanceState)
        } else {
            ErrorLogger.report()
            // Navigation waits for the activity component inside the fragment's lifecycle scope,
            // so it is cancelled if that lifecycle ends first.
            lifecycleScope.launch {
                activityComponentAsync.await().getRouter()
                    .openAfterOnboarding(messengerArguments().nextScreen, messengerArguments().nextArguments)
            }
            return FrameLayout(requireActivity())
        }
    }

    /**
     * Returns the insets unchanged, without consuming or applying any of them.
     */
    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        return insets
    }

}
