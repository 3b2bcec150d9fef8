/*
 * Builds FormattedTextConverter instances for a given Context while sharing one set of executors
 * and resolvers across every converter it creates. Each shared piece is a lazy held by the
 * factory, so it is created on first use and then reused. Only the image loader and the custom
 * image callback are new for each call. Text formatting goes through a chain: TextFormatter is
 * wrapped by CachedFormatter, which is wrapped by MainThreadFormatter.
 */
package com.yandex.plus.home.plaque

import android.content.Context
import com.yandex.plus.ui.core.theme.PlusTheme
import formatcache.CachedFormatter
import formattedtext.FormattedTextConverter
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.StateFlow
import mainformatter.MainThreadFormatter
import ru.yandex.mobile.gasstations.R
import ru.yandex.taxi.widget.image.ImageLoader
import textcallback.TextConverterCallback
import textformatter.TextFormatter
import themeresolver.PlusThemeResolver

internal class FormattedTextConverterFactory(
    plusThemeStateFlow: StateFlow<PlusTheme?>
) {

    val plusThemeState: StateFlow<PlusTheme?> = plusThemeStateFlow

    val mainExecutor = lazy {
        MainExecutor()
    }

    val ioExecutor = lazy {
        Executors.newCachedThreadPool()
    }

    val appExecutors = lazy {
        // AppExecutorsProvider receives the factory itself rather than single executors.
        AppExecutorsProvider(this)
    }

    val metaColorResolver = lazy {
        DefaultMetaColorResolver()
    }

    val groupAttributesResolver = lazy {
        DefaultGroupAttributesResolver()
    }

    val plusThemeResolver = lazy {
        PlusThemeResolver(
            R.style.Component_Light,
            R.style.Component_Dark,
        )
    }

    fun createConverter(context: Context): FormattedTextConverter {
        val imageLoader = ImageLoader(context)
        // The same callback instance is passed into TextFormatter and also as the converter's last
        // argument, and it gets the theme StateFlow directly.
        val customImageFormatter = TextConverterCallback(
            this,
            context,
            plusThemeState,
        )

        return FormattedTextConverter(
            imageLoader,
            appExecutors.value,
            context,
            metaColorResolver.value,
            groupAttributesResolver.value,
            MainThreadFormatter(
                CachedFormatter(
                    TextFormatter(
                        context,
                        customImageFormatter,
                    ),
                    13,
                ),
            ),
            customImageFormatter,
        )
    }
}
