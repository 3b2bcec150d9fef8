/*
 * Wires the About screen's view model from three anonymous providers: menu rows read from the
 * SDK's remote config, the AppMetrica uuid for the SDK's context, and a link handler. Row actions
 * whose host is about.action become the About bank or About documents deeplinks; any other link
 * goes through the parser, and whatever resolves is passed to open.
 */
package com.yandex.bank.sdk.di

import android.net.Uri
import com.yandex.bank.feature.about.internal.presentation.AboutViewModel
import com.yandex.bank.feature.deeplink.api.Deeplink
import com.yandex.bank.sdk.rconfig.MenuAboutConfig
import com.yandex.bank.sdk.screens.initial.deeplink.DeeplinkAction
import deeplinks.DeeplinkParser
import domain.AboutFeatureDeeplinkResolver
import domain.AboutFeatureMenuDataProvider
import domain.AboutFeatureUuidProvider
import io.appmetrica.analytics.AppMetrica
import javax.inject.Provider
import ru.yandex.mobile.gasstations.R

/**
 * The About screen's graph: rows from the remote config, the analytics uuid, and row links opened
 * in the SDK's navigation through [open].
 */
internal class AboutComponent(sdkComponent: SdkComponent, open: (Deeplink) -> Unit) {

    private val deeplinkResolver = object : AboutFeatureDeeplinkResolver {
        private val parser = DeeplinkParser()

        override fun handle(action: String) {
            val uri = Uri.parse(action)
            // Example: host about.action with last path segment show_documents gives
            // AboutDocuments; a link with any other host falls through to the parser.
            val deeplink = when {
                uri.host == ABOUT_ACTION && uri.lastPathSegment == "show_bank" -> Deeplink(DeeplinkAction.AboutBank)
                uri.host == ABOUT_ACTION && uri.lastPathSegment == "show_documents" -> Deeplink(DeeplinkAction.AboutDocuments)
                else -> parser.parse(uri, withBuiltin = true)
            }
            // A link the parser cannot read gives null and is dropped without opening anything.
            deeplink?.let(open)
        }
    }

    private val menuDataProvider = object : AboutFeatureMenuDataProvider {
        override val iconResId = R.drawable.bank_sdk_about_coin

        override fun get(): List<MenuAboutConfig.AboutItem> = sdkComponent.remoteConfig.menuAboutConfig.items
    }

    private val uuidProvider = object : AboutFeatureUuidProvider {
        override fun getUuid(): String = AppMetrica.getUuid(sdkComponent.context)
    }

    /**
     * The Provider runs this lambda on each get(), building a new view model every time.
     */
    val viewModelProvider = Provider {
        AboutViewModel(sdkComponent.context, deeplinkResolver, uuidProvider, menuDataProvider)
    }

    private companion object {
        const val ABOUT_ACTION = "about.action"
    }
}
