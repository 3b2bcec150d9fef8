package ru.elranor.android.sdk.navigator.view.adapter.viewholders.constructor

import android.view.View

// Hands the bound button data to the holder's click callback when both are present.
internal fun ButtonItemClickListener(
    owner: ButtonItemViewHolder,
) = { _: View ->
    owner.onClick?.run {
        // Reads state at click time, so clicks before binding do nothing.
        owner.state?.data?.let { model ->
            invoke(model)
        }
    }
    Unit
}
