/*
 * Builds an alert button that copies the deep link's clipboard text instead of opening anything,
 * then briefly shows a "copied" label. The tap handler dismisses the alert, writes the text as
 * plain-text clip data, switches the view to the copied state through update, and rebinds the
 * original title and icon after 2000 ms. Both colors are resolved once, at construction, from the
 * given context.
 */
package ru.yandex.mobile.gasstations.view.alert

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.core.content.res.ResourcesCompat
import io.appmetrica.analytics.AppMetrica
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.models.data.DeepLink
import ru.elranor.android.sdk.navigator.view.views.alert.AlertButton
import ru.elranor.android.sdk.navigator.view.views.alert.AlertButtonView
import ru.yandex.mobile.gasstations.R
import utils.localizedText

class CopyButton(
    private val deepLink: DeepLink,
    private val context: Context
) {

    private val hintColor =
        ResourcesCompat.getColor(context.resources, R.color.tanker_textColorAlpha40, null)

    private val textColor =
        ResourcesCompat.getColor(context.resources, R.color.tanker_textColorAlpha100, null)

    /**
     * If the clipboard service is not a ClipboardManager, the copy is silently skipped, yet the
     * copied label and the Success event still follow.
     */
    val button = AlertButton(
        title = localizedText(context, deepLink.title),
        tap = { view ->
            dismiss()

            val clipboard = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            clipboard?.setPrimaryClip(ClipData.newPlainText("address", deepLink.clipboard))

            update(view)

            // Restore the original look after a delay
            view.postDelayed({
                view.bind(localizedText(context, deepLink.title), null, null, deepLink.icon)
                // Only the text and hint color are restored here; onTap keeps the dismiss-only
                // handler that update installed.
                view.hintColor = textColor
            }, 2000L)

            AppMetrica.reportEvent(
                Constants.Event.RouteOnApp.rawValue,
                mapOf(
                    (Constants.EventKey.Success.rawValue to deepLink.title)
                )
            )

        },
        iconUrl = deepLink.icon
    )

    // Shows the "copied" text; a further tap only dismisses.
    private fun update(view: AlertButtonView) {
        view.bind(view.context.getString(R.string.gas_deeplink_copied), null, null, deepLink.icon)
        view.onTap = { dismiss() }
        view.hintColor = hintColor
    }
}
