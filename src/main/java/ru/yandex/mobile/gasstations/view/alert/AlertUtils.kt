/*
 * Turns a list of deep links into alert buttons. Copy links become clipboard buttons through
 * CopyButton. Every other link becomes a button for the link itself or its fallback, whichever the
 * opener first reports it can open. Links where neither can be opened are dropped, so the result
 * may be shorter than the input or even empty. Tapping an open button dismisses the alert, opens
 * the target, reports an analytics event and then calls onSelected.
 */
package ru.yandex.mobile.gasstations.view.alert

import android.content.Context
import deeplink.DeeplinkOpener
import io.appmetrica.analytics.AppMetrica
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.models.data.DeepLink
import ru.elranor.android.sdk.navigator.view.views.alert.AlertButton
import utils.localizedText

object AlertUtils {

    fun createButtons(
        context: Context,
        deepLinks: List<DeepLink>,
        deepLinkOpener: DeeplinkOpener,
        onSelected: (DeepLink) -> Unit = { _ -> },
    ): List<AlertButton> {
        // mapNotNull keeps input order and drops each null; for example, three links where only
        // the second resolves give one button.
        return deepLinks.mapNotNull { link ->
            if (link.isCopy) {
                // Copy links skip the canOpen check entirely and never call onSelected.
                CopyButton(link, context).button
            } else {
                // The link itself if it can be opened, otherwise its fallback if that can be opened
                val content = link.takeIf { deepLinkOpener.canOpen(it.deeplink, it.packageName) }
                    ?: link.fallback?.takeIf {
                        deepLinkOpener.canOpen(
                            it.deeplink,
                            it.packageName
                        )
                    }
                    ?: return@mapNotNull null

                // Reference identity with the original link tells the primary link from its
                // fallback, so the event key is Success or Fallback, paired with the title of the
                // link actually opened.
                AlertButton(
                    title = localizedText(context, content.title),
                    tap = {
                        dismiss()
                        deepLinkOpener.open(content.deeplink, content.signature, content.packageName)

                        AppMetrica.reportEvent(
                            Constants.Event.RouteOnApp.rawValue,
                            mapOf(
                                if (content === link)
                                    Constants.EventKey.Success.rawValue to content.title
                                else
                                    Constants.EventKey.Fallback.rawValue to content.title
                            )
                        )
                        onSelected(content)
                    },
                    iconUrl = content.icon
                )
            }
        }
    }

}
