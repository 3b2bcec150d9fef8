package ru.elranor.android.sdk.navigator.view.adapter.viewholders.taximeter.home

/** Callback handed to the last-orders adapter; forwards to the holder's action. */
internal class LastOrdersAdapterAction(
    private val holder: TaximeterHomeLastOrdersViewHolder
) : () -> Unit {

    /**
     * onAdapterAction is read on every call, so whatever the holder currently holds is what runs.
     */
    override fun invoke() {
        holder.onAdapterAction.invoke()
    }
}
