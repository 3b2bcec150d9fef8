/*
 * Shows a snackbar on the given activity from the text, description and duration of a deeplink
 * action.
 */
package com.yandex.bank.sdk.di.modules

import android.app.Activity
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.screens.initial.deeplink.DeeplinkAction
import com.yandex.bank.widgets.common.SnackBar

internal fun showSnackbarDeeplink(activity: Activity, deeplinkAction: DeeplinkAction.ShowSnackbar) {
    SnackBar.show(
        activity = activity,
        text = Text.constant(deeplinkAction.text),
        description = deeplinkAction.description?.let { Text.constant(it) } ?: Text.Empty.EMPTY,
        duration = deeplinkAction.duration?.toLong()?.let { SnackBar.Duration.Custom(it) }
            ?: SnackBar.Duration.Default
    )
}
