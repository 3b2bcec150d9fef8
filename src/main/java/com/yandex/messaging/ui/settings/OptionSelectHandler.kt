package com.yandex.messaging.ui.settings

/** Reports the chosen option to the listener and closes the dialog. */
internal class OptionSelectHandler(
    private val onSelected: (Any) -> Unit,
    private val option: SelectSettingsDialog.Option<Any>,
    private val dialog: SelectSettingsDialog
) : suspend () -> Unit {
    override suspend fun invoke() {
        // The listener gets the value before the dialog is dismissed. If the listener throws,
        // dismiss() is never called and the dialog stays open.
        onSelected.invoke(option.value)
        dialog.dismiss()
    }
}
