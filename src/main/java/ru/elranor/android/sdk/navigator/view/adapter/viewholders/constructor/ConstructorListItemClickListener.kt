package ru.elranor.android.sdk.navigator.view.adapter.viewholders.constructor

import android.view.View

// Hands the bound list item data to the holder's click callback when both are present.
internal fun ConstructorListItemClickListener(
    owner: ConstructorListItemViewHolder,
) = { _: View ->
    owner.onClick?.run {
        // State is read per click, so the latest bound item is passed.
        owner.state?.data?.let { model ->
            invoke(model)
        }
    }
    Unit
}
