/*
 * Reacts to host theme changes: the theme flow from the init dependencies is filtered by
 * filterThemeWhileStarted with this fragment, mapped, and each result goes to a ThemeChangeHandler
 * holding the base context.
 */
package com.yandex.bank.sdk.navigation

import android.content.Context
import com.yandex.bank.sdk.api.SdkInitDependencies
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

internal suspend fun NavigationFragment.observeThemeChanging(
    initDependencies: SdkInitDependencies,
    baseContext: Context,
) {
    val filteredFlow = initDependencies.themeFlow.filterThemeWhileStarted(this)
    // The terminal collect() is what runs the chain; onEach alone is lazy and would do nothing.
    filteredFlow
        .mapTheme()
        .onEach(ThemeChangeHandler(this, baseContext))
        .collect()
}
