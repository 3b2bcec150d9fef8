package com.yandex.bank.feature.savings.internal.screens.account.delegates

import androidx.recyclerview.widget.RecyclerView

/** Tells [onScrollStarted] each time the user starts to drag the list. */
internal class ScrollStartListener(private val onScrollStarted: () -> Unit) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) onScrollStarted()
    }
}
