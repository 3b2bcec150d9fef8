package ru.elranor.android.sdk.navigator.view.views.alert

/**
 * One button of an alert (AlertDialogWrapper.show): its title and icon, and what a tap does. tap
 * runs on the button's view, whose dismiss closes the alert.
 */
class AlertButton(
    val title: String?,
    val tap: AlertButtonView.(AlertButtonView) -> Unit,
    val iconUrl: String? = null,
)
