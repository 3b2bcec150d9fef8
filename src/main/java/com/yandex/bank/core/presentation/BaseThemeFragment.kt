/*
 * Wraps the fragment's context in the style of the nearest theme provider, searched through parent
 * fragments and then the activity, with a default theme when none is found. getContext builds that
 * wrapper on the first call after attachment, and onDetach drops it so the next attachment
 * rebuilds it. The layout inflater is built from the same context, so inflated views take the
 * theme.
 */
package com.yandex.bank.core.presentation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.yandex.bank.core.design.theme.ThemeType
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

open class BaseThemeFragment : Fragment() {
    private var themedContext: ThemedContext? = null

    /**
     * Resolved once per instance on the first getContext after attachment; a provider's flow then
     * restyles the cached wrapper on each emission.
     */
    private val themeType: StateFlow<ThemeType> by lazy(LazyThreadSafetyMode.NONE) {
        val themeProvider = generateSequence(this as Fragment) { it.parentFragment }
            .firstOrNull { it is ThemeProvider } as? ThemeProvider
            ?: activity as? ThemeProvider
        // Keep the themed context in sync with theme changes from the provider
        themeProvider?.themeType?.also { themeFlow ->
            themeFlow.onEach { themedContext?.setTheme(it.styleRes) }
                .launchIn(lifecycleScope)
        } ?: ThemeType.DEFAULT_THEME_TYPE.toStateFlow()
    }

    final override fun getContext(): Context? {
        if (themedContext == null) {
            // Before attachment the base context is null, so nothing is cached and null is
            // returned.
            super.getContext()?.let { context ->
                themedContext = ThemedContext(context, themeType.value.styleRes)
            }
        }

        return themedContext
    }

    override fun onDetach() {
        super.onDetach()
        themedContext = null
    }

    /**
     * Goes through the overridden getContext, so the inflater always carries the themed wrapper;
     * final keeps subclasses from bypassing it.
     */
    final override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater =
        LayoutInflater.from(context)
}
