package com.yandex.bank.core.utils.ext.view

import androidx.recyclerview.widget.RecyclerView

/** Whether the list shows its last row in full: it cannot scroll further down. */
fun RecyclerView.isScrolledToEnd(): Boolean = !canScrollVertically(1)
