/*
 * Returns a lambda that builds a LayoutInflater from the group holder's context on each call.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders.constructor

import android.view.LayoutInflater

internal fun GroupLayoutInflaterProvider(owner: GroupViewHolder) =
    {
        LayoutInflater.from(owner.context)
    }
