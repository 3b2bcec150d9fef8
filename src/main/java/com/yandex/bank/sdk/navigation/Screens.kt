/*
 * Builds NavigationScreen descriptions for commonly used SDK screens, each pairing a class name,
 * optional params, a transition policy and a fragment creator. The class loader is read lazily
 * from the SDK component on first access, so the component must be available by then.
 */
package com.yandex.bank.sdk.navigation

import androidx.camera.camera2.internal.m0_2
import androidx.camera.camera2.internal.s0_2
import androidx.camera.core.g0_2
import com.yandex.bank.core.navigation.cicerone.androidx.TransitionPolicyType
import com.yandex.bank.sdk.api.YandexBankSdk
import com.yandex.bank.sdk.screens.dashboard.presentation.DashboardScreenParams
import com.yandex.bank.sdk.screens.initial.InitialFragmentScreenParams
import com.yandex.bank.sdk.screens.upgrade.presentation.esia.OpenEsiaParams
import fragmentcreators.DashboardFragmentCreator
import fragmentcreators.MenuFragmentCreator
import navigation.NavigationScreen

/**
 * Широко используемые в приложении экраны.
 */
object Screens {

    val classLoader: ClassLoader
        get() = classLoaderLazy.value

    /**
     * Resolved once; every later read returns the same ClassLoader.
     */
    private val classLoaderLazy: Lazy<ClassLoader> = lazy {
        YandexBankSdk.daggerSdkComponent.context.classLoader
    }

    // Initial screen
    fun createInitialScreen(screenInitParams: InitialFragmentScreenParams) =
        NavigationScreen(
            className = "InitialScreen",
            params = screenInitParams,
            transitionPolicyType = TransitionPolicyType.NONE,
            fragmentCreator = m0_2.h,
            clearContainer = false,
        )

    /**
     * Uses the POPUP transition and leaves clearContainer at the NavigationScreen default.
     */
    fun createMenuScreen() =
        NavigationScreen(
            "MenuScreen",
            transitionPolicyType = TransitionPolicyType.POPUP,
            fragmentCreator = MenuFragmentCreator.INSTANCE,
        )

    /**
     * params may be null and is passed through unchanged.
     */
    fun createOpenEsiaScreen(params: OpenEsiaParams?) =
        NavigationScreen(
            className = "OpenEsiaScreen",
            params = params,
            transitionPolicyType = TransitionPolicyType.NONE,
            fragmentCreator = g0_2.m,
            clearContainer = false,
        )

    /**
     * Экран для открытия СДК
     */
    @JvmStatic
    fun createEmptyInitialScreen() = createInitialScreen(InitialFragmentScreenParams.Empty)

    /**
     * No transition policy is given, so the NavigationScreen default applies.
     */
    fun createDashboardScreen(screenParams: DashboardScreenParams) =
        NavigationScreen(
            "DashboardScreen",
            params = screenParams,
            fragmentCreator = DashboardFragmentCreator.INSTANCE,
        )

    /**
     * Only the class name and fragment creator are set; everything else uses defaults.
     */
    fun createUpgradeScreen() =
        NavigationScreen("UpgradeScreen", fragmentCreator = s0_2.m)
}
