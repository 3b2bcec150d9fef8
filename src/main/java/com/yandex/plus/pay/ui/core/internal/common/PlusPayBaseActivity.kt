/*
 * Base activity for Plus Pay screens that takes its UI config, theme, locale and logger from the
 * Plus Pay Koin instance, not a global one. The locale wrapper is applied in attachBaseContext.
 * onCreate then sets the theme and adds a lifecycle logging observer before calling super, so the
 * theme is in place when the superclass inflates the content layout.
 */
package com.yandex.plus.pay.ui.core.internal.common

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.yandex.plus.pay.ui.core.internal.log.LogLifecycleObserver
import org.koin.core.component.KoinComponent
import contextwrap.wrapWithLocale
import kotlin.LazyThreadSafetyMode
import locale.LocaleProvider
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.analytics.logging.LogTag
import org.koin.core.Koin
import com.yandex.plus.pay.ui.core.internal.di.PlusPayKoinContext
import theme.ThemeProvider
import uiproviders.UiConfig

internal abstract class PlusPayBaseActivity(
    contentLayoutId: Int,
    private val logTag: LogTag
) : AppCompatActivity(contentLayoutId), KoinComponent {

    // Dependencies are resolved lazily from the root scope of the Plus Pay Koin instance.
    private val config: UiConfig by PlusPayKoinContext.getKoin().scopeRegistry.rootScope.let { scope ->
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { scope.get<UiConfig>() }
    }

    private val themeProvider: ThemeProvider by PlusPayKoinContext.getKoin().scopeRegistry.rootScope.let { scope ->
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { scope.get<ThemeProvider>() }
    }

    private val localeProvider: LocaleProvider by PlusPayKoinContext.getKoin().scopeRegistry.rootScope.let { scope ->
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { scope.get<LocaleProvider>() }
    }

    private val logger: Logger by PlusPayKoinContext.getKoin().scopeRegistry.rootScope.let { scope ->
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { scope.get<Logger>() }
    }

    final override fun attachBaseContext(newBase: Context?) {
        // localeProvider is first read here, so it is resolved from Koin before onCreate runs; a
        // null base context is passed on unwrapped.
        super.attachBaseContext(newBase?.let { wrapWithLocale(it, localeProvider) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme has to come before super.onCreate, or the content layout would inflate with the
        // manifest theme.
        setTheme(themeProvider.getThemeResId(this, config.theme.value))
        lifecycle.addObserver(LogLifecycleObserver(logTag, logger))
        super.onCreate(savedInstanceState)
    }

    /**
     * Routes this class's KoinComponent lookups to the Plus Pay Koin instance.
     */
    final override fun getKoin(): Koin = PlusPayKoinContext.getKoin()
}
