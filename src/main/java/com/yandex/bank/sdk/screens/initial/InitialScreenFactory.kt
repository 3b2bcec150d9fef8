/*
 * Builds the navigation screen for the initial flow and serves as its fragment factory, creating
 * InitialFragment from an injected provider only for that exact class name.
 */
package com.yandex.bank.sdk.screens.initial

import androidx.fragment.app.Fragment
import com.yandex.bank.core.navigation.cicerone.androidx.TransitionPolicyType
import com.yandex.bank.sdk.api.YandexBankSdk
import javax.inject.Provider
import navigation.ScreenFragmentFactory
import screens.NavigationScreen

class InitialScreenFactory(
    private val fragment: Provider<InitialFragment>
) : ScreenFragmentFactory {

    private val classLoader = lazy {
        YandexBankSdk.daggerSdkComponent.context.classLoader
    }

    /**
     * Any other class name yields null rather than a fragment.
     */
    override fun instantiate(className: String): Fragment? {
        return if (className != InitialFragment::class.java.name) {
            null
        } else {
            // Each matching request takes a fragment from the provider.
            fragment.get()
        }
    }

    fun createScreen(screenInitParams: InitialFragmentScreenParams): NavigationScreen {
        // The screen uses no transition animation and returns this factory as its fragment
        // factory; the screen name string identifies it.
        return NavigationScreen(
            screenName = "InitialScreen",
            screenParams = screenInitParams,
            transitionPolicyType = TransitionPolicyType.NONE,
            fragmentFactory = { this@InitialScreenFactory },
            false
        )
    }
}
